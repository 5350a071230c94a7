/*
 * Wraps a flight status response: a single flightStatus, a list of statuses, an appendix of
 * reference airlines and airports, and the request block, all filled by Gson.
 * FlightStatusRepository forwards only flightStatus. getAirportTimeZoneFor resolves an airport's
 * time zone through the appendix. The object can travel as a Parcel, nesting each child through
 * writeValue.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AirlineDetails implements Parcelable {

    @SerializedName(value = "flightStatus")
    private FlightStatus flightStatus;

    @SerializedName(value = "appendix")
    private Appendix appendix;

    @SerializedName(value = "flightStatuses")
    private List<FlightStatus> flightStatuses;

    @SerializedName(value = "request")
    private Request request;

    public FlightStatus getFlightStatus() {
        return flightStatus;
    }

    public Appendix getAppendix() {
        return appendix;
    }

    public List<FlightStatus> getFlightStatuses() {
        return flightStatuses;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Parcel
     */

    protected AirlineDetails(Parcel in) {
        // Parcel layout: appendix, then a presence byte and the list, then request, then
        // flightStatus. The constructor and writeToParcel must keep this order.
        appendix = (Appendix) in.readValue(Appendix.class.getClassLoader());
        // The presence byte keeps a null list apart from an empty one: 0x01 means a list follows,
        // and any other byte means null.
        if (in.readByte() == 0x01) {
            flightStatuses = new ArrayList<>();
            in.readList(flightStatuses, FlightStatus.class.getClassLoader());
        }
        else {
            flightStatuses = null;
        }
        request = (Request) in.readValue(Request.class.getClassLoader());
        flightStatus = (FlightStatus) in.readValue(FlightStatus.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records each value's type with it and also accepts null, so the matching
        // readValue calls need no separate presence byte.
        dest.writeValue(appendix);
        if (flightStatuses == null) {
            dest.writeByte((byte) (0x00));
        }
        else {
            dest.writeByte((byte) (0x01));
            dest.writeList(flightStatuses);
        }
        dest.writeValue(request);
        dest.writeValue(flightStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AirlineDetails> CREATOR = new Creator<AirlineDetails>() {
        @Override
        public AirlineDetails createFromParcel(Parcel in) {
            return new AirlineDetails(in);
        }

        @Override
        public AirlineDetails[] newArray(int size) {
            return new AirlineDetails[size];
        }
    };

    /**
     * Returns the time zone region name of the appendix airport with this fs code, or null when
     * there is no appendix or no match. airportFs must be non-null whenever airports are listed,
     * since getAirport calls equals on it.
     */
    public String getAirportTimeZoneFor(String airportFs) {
        if (appendix != null) {
            Airport selectedAirport = appendix.getAirport(airportFs);
            if (selectedAirport != null) {
                return selectedAirport.getTimeZoneRegionName();
            }
        }

        return null;
    }
}
