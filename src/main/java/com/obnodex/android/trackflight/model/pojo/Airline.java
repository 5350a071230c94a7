/*
 * Describes one airline as Gson reads it from the service's JSON: fs, IATA and ICAO codes, a name
 * and an active flag. It can be written to and rebuilt from a Parcel, and it defines value
 * equality over all five fields. Airlines.add relies on that equality to find and move an airline
 * already in its list.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Airline implements Parcelable {

    @SerializedName(value = "fs")
    private String fs;

    @SerializedName(value = "iata")
    private String iata;

    @SerializedName(value = "icao")
    private String icao;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "active")
    private Boolean active;

    public String getFs() {
        return fs;
    }

    public String getIata() {
        return iata;
    }

    public String getIcao() {
        return icao;
    }

    public String getName() {
        return name;
    }

    public Boolean getActive() {
        return active;
    }

    /**
     * Example: name Example Air with IATA code EX gives "Example Air (EX)"; without an IATA code
     * only the name is returned.
     */
    public String getDisplayName() {
        return getName() + (getIata() != null ? " (" + getIata() + ")" : "");
    }

    /**
     * Parcel
     */

    protected Airline(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them; changing one side alone
        // shifts every later value.
        fs = in.readString();
        iata = in.readString();
        icao = in.readString();
        name = in.readString();
        byte activeVal = in.readByte();
        // Byte 2 restores null, 0 gives false and any other byte gives true, matching the three
        // values writeToParcel writes.
        active = activeVal == 2 ? null : activeVal != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fs);
        dest.writeString(iata);
        dest.writeString(icao);
        dest.writeString(name);
        if (active == null) {
            dest.writeByte((byte) (2));
        }
        else {
            dest.writeByte((byte) (active ? 1 : 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Airline> CREATOR = new Creator<Airline>() {
        @Override
        public Airline createFromParcel(Parcel in) {
            return new Airline(in);
        }

        @Override
        public Airline[] newArray(int size) {
            return new Airline[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Airline)) {
            return false;
        }

        Airline airline = (Airline) o;

        // Each comparison treats two nulls as equal and a null against a value as different.
        if (getFs() != null ? !getFs().equals(airline.getFs()) : airline.getFs() != null) {
            return false;
        }
        if (getIata() != null ? !getIata().equals(airline.getIata()) : airline.getIata() != null) {
            return false;
        }
        if (getIcao() != null ? !getIcao().equals(airline.getIcao()) : airline.getIcao() != null) {
            return false;
        }
        if (getName() != null ? !getName().equals(airline.getName()) : airline.getName() != null) {
            return false;
        }
        return getActive() != null ?
                getActive().equals(airline.getActive()) : airline.getActive() == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, with a missing field counting as 0, so equal
        // airlines hash alike. Example: only fs "A" set gives 65 times 31 to the fourth, 60028865.
        int result = getFs() != null ? getFs().hashCode() : 0;
        result = 31 * result + (getIata() != null ? getIata().hashCode() : 0);
        result = 31 * result + (getIcao() != null ? getIcao().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getActive() != null ? getActive().hashCode() : 0);
        return result;
    }
}
