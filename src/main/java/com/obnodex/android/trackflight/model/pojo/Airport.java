/*
 * Describes one airport from the service's JSON as filled by Gson: codes, names, location, time
 * zone, classification, an active flag and two URLs. Appendix finds airports by fs code and reads
 * their name, city and coordinates, and AirlineDetails reads the time zone region name. The whole
 * object is written to and read from a Parcel field by field. Each nullable number is preceded by
 * a presence byte, and the active flag uses a three-valued byte.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Airport implements Parcelable {

    /**
     * The fs code is the key that Appendix.getAirport matches against.
     */
    @SerializedName(value = "fs")
    private String fs;

    /**
     * Fields with no getter here are only filled by Gson and copied through the Parcel in this
     * code.
     */
    @SerializedName(value = "iata")
    private String iata;

    @SerializedName(value = "icao")
    private String icao;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "city")
    private String city;

    @SerializedName(value = "cityCode")
    private String cityCode;

    @SerializedName(value = "countryCode")
    private String countryCode;

    @SerializedName(value = "countryName")
    private String countryName;

    @SerializedName(value = "regionName")
    private String regionName;

    @SerializedName(value = "timeZoneRegionName")
    private String timeZoneRegionName;

    @SerializedName(value = "localTime")
    private String localTime;

    /**
     * Boxed Double and Integer let a missing JSON value stay null, which is why the parcel code
     * guards each one with a presence byte.
     */
    @SerializedName(value = "utcOffsetHours")
    private Double utcOffsetHours;

    @SerializedName(value = "latitude")
    private Double latitude;

    @SerializedName(value = "longitude")
    private Double longitude;

    @SerializedName(value = "elevationFeet")
    private Integer elevationFeet;

    @SerializedName(value = "classification")
    private Integer classification;

    @SerializedName(value = "active")
    private Boolean active;

    @SerializedName(value = "delayIndexUrl")
    private String delayIndexUrl;

    @SerializedName(value = "weatherUrl")
    private String weatherUrl;

    public String getFs() {
        return fs;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTimeZoneRegionName() {
        return timeZoneRegionName;
    }

    /**
     * Parcel
     */
    protected Airport(Parcel in) {
        // Reads fields in the order writeToParcel writes them: eleven strings, five
        // presence-guarded numbers, the active byte, then two strings.
        fs = in.readString();
        iata = in.readString();
        icao = in.readString();
        name = in.readString();
        city = in.readString();
        cityCode = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        regionName = in.readString();
        timeZoneRegionName = in.readString();
        localTime = in.readString();
        // A 0 byte means null, and nothing else follows for this field; any other byte means the
        // number follows. Example: a null latitude takes one byte, so the next byte read is
        // longitude's presence flag.
        if (in.readByte() == 0) {
            utcOffsetHours = null;
        }
        else {
            utcOffsetHours = in.readDouble();
        }
        if (in.readByte() == 0) {
            latitude = null;
        }
        else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        }
        else {
            longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            elevationFeet = null;
        }
        else {
            elevationFeet = in.readInt();
        }
        if (in.readByte() == 0) {
            classification = null;
        }
        else {
            classification = in.readInt();
        }
        // Same encoding as Airline: 2 is null, 0 is false and anything else is true.
        byte activeVal = in.readByte();
        active = activeVal == 2 ? null : activeVal != 0;
        delayIndexUrl = in.readString();
        weatherUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fs);
        dest.writeString(iata);
        dest.writeString(icao);
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        dest.writeString(regionName);
        dest.writeString(timeZoneRegionName);
        dest.writeString(localTime);
        // writeDouble and writeInt cannot carry null, so each boxed number is written as 0 for
        // null, or as 1 followed by its value.
        if (utcOffsetHours == null) {
            dest.writeByte((byte) (0));
        }
        else {
            dest.writeByte((byte) (1));
            dest.writeDouble(utcOffsetHours);
        }
        if (latitude == null) {
            dest.writeByte((byte) (0));
        }
        else {
            dest.writeByte((byte) (1));
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) (0));
        }
        else {
            dest.writeByte((byte) (1));
            dest.writeDouble(longitude);
        }
        if (elevationFeet == null) {
            dest.writeByte((byte) (0));
        }
        else {
            dest.writeByte((byte) (1));
            dest.writeInt(elevationFeet);
        }
        if (classification == null) {
            dest.writeByte((byte) (0));
        }
        else {
            dest.writeByte((byte) (1));
            dest.writeInt(classification);
        }
        // Byte 2 marks a null active flag, distinct from the 0 and 1 used for false and true.
        if (active == null) {
            dest.writeByte((byte) (2));
        }
        else {
            dest.writeByte((byte) (active ? 1 : 0));
        }
        // The URLs come last, after the active byte, mirroring the reader.
        dest.writeString(delayIndexUrl);
        dest.writeString(weatherUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Airport> CREATOR = new Creator<Airport>() {
        @Override
        public Airport createFromParcel(Parcel in) {
            return new Airport(in);
        }

        @Override
        public Airport[] newArray(int size) {
            return new Airport[size];
        }
    };
}
