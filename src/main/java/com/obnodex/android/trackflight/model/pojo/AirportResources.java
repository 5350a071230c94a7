/*
 * Holds departure and arrival terminal and gate strings plus a baggage string, read by Gson from
 * the service's JSON, and can be written to and rebuilt from a Parcel.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AirportResources implements Parcelable {

    /**
     * Each field is a plain String that stays null when the JSON omits it. Parcel.writeString
     * handles null itself, so no presence bytes are needed.
     */
    @SerializedName(value = "departureTerminal")
    private String departureTerminal;

    @SerializedName(value = "departureGate")
    private String departureGate;

    @SerializedName(value = "arrivalTerminal")
    private String arrivalTerminal;

    @SerializedName(value = "arrivalGate")
    private String arrivalGate;

    @SerializedName(value = "baggage")
    private String baggage;

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public String getBaggage() {
        return baggage;
    }

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    public String getDepartureGate() {
        return departureGate;
    }

    public String getArrivalGate() {
        return arrivalGate;
    }

    /**
     * Parcel
     */

    protected AirportResources(Parcel in) {
        // Reads the five strings in the order writeToParcel writes them: departure terminal,
        // departure gate, arrival terminal, arrival gate, baggage.
        departureTerminal = in.readString();
        departureGate = in.readString();
        arrivalTerminal = in.readString();
        arrivalGate = in.readString();
        baggage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departureTerminal);
        dest.writeString(departureGate);
        dest.writeString(arrivalTerminal);
        dest.writeString(arrivalGate);
        dest.writeString(baggage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild the object from a Parcel and to allocate typed arrays
     * for parcelled collections.
     */
    public static final Parcelable.Creator<AirportResources> CREATOR = new
            Parcelable.Creator<AirportResources>() {
                @Override
                public AirportResources createFromParcel(Parcel source) {
                    return new AirportResources(source);
                }

                @Override
                public AirportResources[] newArray(int size) {
                    return new AirportResources[size];
                }
            };
}
