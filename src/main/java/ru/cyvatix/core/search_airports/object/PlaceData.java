package ru.cyvatix.core.search_airports.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place picked in the airport search: its IATA code, its display name "City, Country", the
 * airport name (null for "any airport" of a city), coordinates and the strings it is found by.
 * City and country are read from the name.
 */
public class PlaceData implements Parcelable {

    private String name;
    private String iata;
    private String airportName;
    private List<String> coordinates;
    private List<String> indexStrings;

    public PlaceData() {
    }

    protected PlaceData(Parcel in) {
        name = in.readString();
        iata = in.readString();
        airportName = in.readString();
        coordinates = in.createStringArrayList();
        indexStrings = in.createStringArrayList();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIata() {
        return iata;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public List<String> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<String> coordinates) {
        this.coordinates = coordinates;
    }

    public List<String> getIndexStrings() {
        return indexStrings;
    }

    public void setIndexStrings(List<String> indexStrings) {
        this.indexStrings = indexStrings;
    }

    /**
     * The name before the first comma, trimmed: "Paris, France" gives "Paris". A name without a
     * comma is returned whole; null stays null.
     */
    public String getCityName() {
        if (name == null) {
            return null;
        }
        int comma = name.indexOf(',');
        return comma < 0 ? name : name.substring(0, comma).trim();
    }

    /**
     * The name after the first comma, untrimmed: "Paris, France" gives " France". "" when the
     * name has no comma or is null.
     */
    public String getCountry() {
        if (name == null) {
            return "";
        }
        int comma = name.indexOf(',');
        return comma < 0 ? "" : name.substring(comma + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(iata);
        dest.writeString(airportName);
        dest.writeStringList(coordinates);
        dest.writeStringList(indexStrings);
    }

    public static final Creator<PlaceData> CREATOR = new Creator<PlaceData>() {
        @Override
        public PlaceData createFromParcel(Parcel in) {
            return new PlaceData(in);
        }

        @Override
        public PlaceData[] newArray(int size) {
            return new PlaceData[size];
        }
    };
}
