/*
 * Wraps the scheduled aircraft type code of a flight, which Gson fills from
 * "scheduledEquipmentIataCode". It is Parcelable and carries that one string across Android
 * components.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FlightEquipment implements Parcelable {

    @SerializedName("scheduledEquipmentIataCode")
    private String scheduledEquipmentIataCode;

    protected FlightEquipment(Parcel in) {
        scheduledEquipmentIataCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads back exactly this one string, so any field added later must be
        // written and read in the same order.
        dest.writeString(scheduledEquipmentIataCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FlightEquipment> CREATOR = new Parcelable.Creator<FlightEquipment>() {
        @Override
        public FlightEquipment createFromParcel(Parcel in) {
            return new FlightEquipment(in);
        }

        @Override
        public FlightEquipment[] newArray(int size) {
            return new FlightEquipment[size];
        }
    };

}
