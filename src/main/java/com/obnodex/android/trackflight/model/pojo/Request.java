package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The request echoed back by the flight status endpoints. Only its date is read.
 */
public class Request implements Parcelable {

    @SerializedName("date")
    private RequestedDate date;

    public RequestedDate getDate() {
        return date;
    }

    /**
     * The date is the only field, read as writeToParcel writes it. A null date round-trips.
     */
    protected Request(Parcel in) {
        date = (RequestedDate) in.readValue(RequestedDate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
