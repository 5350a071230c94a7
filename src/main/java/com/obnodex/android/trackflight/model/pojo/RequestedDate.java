/*
 * Holds a requested date as year, month and day strings plus an interpreted form, all from JSON
 * via Gson. Only the interpreted form has a getter. It is Parcelable and writes and reads the four
 * strings in the same order.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RequestedDate implements Parcelable {

    @SerializedName("year")
    private String year;

    @SerializedName("month")
    private String month;

    @SerializedName("day")
    private String day;

    @SerializedName("interpreted")
    private String interpreted;

    public String getInterpreted() {
        return interpreted;
    }

    protected RequestedDate(Parcel in) {
        year = in.readString();
        month = in.readString();
        day = in.readString();
        interpreted = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is year, month, day, interpreted, matching the constructor. Because all four
        // are strings, swapping lines on one side would not fail but would silently put values
        // into the wrong fields.
        dest.writeString(year);
        dest.writeString(month);
        dest.writeString(day);
        dest.writeString(interpreted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RequestedDate> CREATOR = new Parcelable.Creator<RequestedDate>() {
        @Override
        public RequestedDate createFromParcel(Parcel in) {
            return new RequestedDate(in);
        }

        @Override
        public RequestedDate[] newArray(int size) {
            return new RequestedDate[size];
        }
    };

}
