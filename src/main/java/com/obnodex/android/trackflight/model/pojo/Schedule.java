/*
 * Stores a flight's schedule details, namely flight type, service classes and restrictions, as
 * three strings parsed by Gson. It parcels them so the object can move between Android components.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Schedule implements Parcelable {

    @SerializedName("flightType")
    private String flightType;

    @SerializedName("serviceClasses")
    private String serviceClasses;

    @SerializedName("restrictions")
    private String restrictions;

    /**
     * Reads the three strings in the order writeToParcel writes them. Because all are strings, a
     * mismatch would not raise an error but would shift values between fields.
     */
    protected Schedule(Parcel in) {
        flightType = in.readString();
        serviceClasses = in.readString();
        restrictions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flightType);
        dest.writeString(serviceClasses);
        dest.writeString(restrictions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

}
