/*
 * Holds the reference lists that accompany flight status responses: airlines, airports and
 * equipments. The lookup methods turn fs codes from a flight status into display text or map
 * coordinates. Each lookup scans its list linearly and returns the first match or a fixed
 * fallback. The three lists go through a Parcel in a fixed order, each preceded by a presence
 * byte.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Appendix implements Parcelable {

    @SerializedName(value = "airlines")
    private List<Airline> airlines;

    @SerializedName(value = "airports")
    private List<Airport> airports;

    @SerializedName(value = "equipments")
    private List<Equipment> equipments;

    /**
     * Reads airlines, airports and equipments in that order, reading each list only when its
     * presence byte is 0x01 and setting it to null otherwise.
     */
    protected Appendix(Parcel in) {
        if (in.readByte() == 0x01) {
            airlines = new ArrayList<>();
            in.readList(airlines, Airline.class.getClassLoader());
        }
        else {
            airlines = null;
        }
        if (in.readByte() == 0x01) {
            airports = new ArrayList<>();
            in.readList(airports, Airport.class.getClassLoader());
        }
        else {
            airports = null;
        }
        if (in.readByte() == 0x01) {
            equipments = new ArrayList<>();
            in.readList(equipments, Equipment.class.getClassLoader());
        }
        else {
            equipments = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (airlines == null) {
            dest.writeByte((byte) (0x00));
        }
        else {
            dest.writeByte((byte) (0x01));
            dest.writeList(airlines);
        }
        if (airports == null) {
            dest.writeByte((byte) (0x00));
        }
        else {
            dest.writeByte((byte) (0x01));
            dest.writeList(airports);
        }
        if (equipments == null) {
            dest.writeByte((byte) (0x00));
        }
        else {
            dest.writeByte((byte) (0x01));
            dest.writeList(equipments);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Appendix> CREATOR = new Parcelable
            .Creator<Appendix>() {
        @Override
        public Appendix createFromParcel(Parcel in) {
            return new Appendix(in);
        }

        @Override
        public Appendix[] newArray(int size) {
            return new Appendix[size];
        }
    };

    /**
     * Matches the flight's carrier fs code against each airline's fs. Example: name Example Air,
     * IATA EX and flight number 123 give "Example Air(EX) 123", with no space before the
     * parenthesis, unlike Airline.getDisplayName. The result is an empty string when there are no
     * airlines, no carrier code or no match.
     */
    public String getFlightName(FlightStatus flightStatus) {
        if (airlines != null && !airlines.isEmpty()) {
            String carrierFsCode = flightStatus.getCarrierFsCode();

            if (!TextUtils.isEmpty(carrierFsCode)) {
                for (Airline airline : airlines) {
                    if (carrierFsCode.equals(airline.getFs())) {
                        return airline.getName() +
                                "(" +
                                airline.getIata() +
                                ") " +
                                flightStatus.getFlightNumber();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns the first airport whose fs equals fsCode, or null. fsCode must be non-null when
     * airports exist, because equals is called on it.
     */
    public Airport getAirport(String fsCode) {
        if (airports != null && !airports.isEmpty()) {
            for (Airport airport : airports) {
                if (fsCode.equals(airport.getFs())) {
                    return airport;
                }
            }
        }

        return null;
    }

    /**
     * This method and getCityName return an empty string when no airport matches, but a matched
     * airport can still yield null.
     */
    public String getAirportName(String fsCode) {
        Airport airport = getAirport(fsCode);
        if (airport != null) {
            return airport.getName();
        }

        return "";
    }

    public String getCityName(String fsCode) {
        Airport airport = getAirport(fsCode);
        if (airport != null) {
            return airport.getCity();
        }

        return "";
    }

    public LatLng getAirportLatLng(String fsCode) {
        Airport airport = getAirport(fsCode);
        if (airport != null) {
            // Both coordinates are unboxed into LatLng, so a matched airport needs non-null
            // latitude and longitude. An unmatched code yields the fixed (-1, -1) pair.
            return new LatLng(airport.getLatitude(), airport.getLongitude());
        }

        return new LatLng(-1d, -1d);
    }
}
