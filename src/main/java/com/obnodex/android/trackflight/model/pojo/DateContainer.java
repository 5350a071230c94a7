/*
 * Pairs a local date string and a UTC date string as read by Gson. It can be written to and
 * rebuilt from a Parcel, and it compares by value on both strings.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DateContainer implements Parcelable {

    @SerializedName(value = "dateLocal")
    private String dateLocal;

    @SerializedName(value = "dateUtc")
    private String dateUtc;

    public String getDateLocal() {
        return dateLocal;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    /**
     * Parcel
     */

    protected DateContainer(Parcel in) {
        // Reads dateLocal then dateUtc, the order writeToParcel uses.
        dateLocal = in.readString();
        dateUtc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateLocal);
        dest.writeString(dateUtc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DateContainer> CREATOR = new Creator<DateContainer>() {
        @Override
        public DateContainer createFromParcel(Parcel in) {
            return new DateContainer(in);
        }

        @Override
        public DateContainer[] newArray(int size) {
            return new DateContainer[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DateContainer)) {
            return false;
        }

        DateContainer dateContainer = (DateContainer) o;

        // Two nulls compare equal; a null against a value does not.
        if (getDateLocal() != null ? !getDateLocal().equals(dateContainer.getDateLocal()) :
                dateContainer.getDateLocal() != null) {
            return false;
        }

        return getDateUtc() != null ? getDateUtc().equals(dateContainer.getDateUtc()) :
                dateContainer.getDateUtc() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, using the 31 multiplier. Example: dateLocal "a"
        // (hash 97) and a null dateUtc give 97 times 31, 3007.
        int result = getDateLocal() != null ? getDateLocal().hashCode() : 0;
        result = 31 * result + (getDateUtc() != null ? getDateUtc().hashCode() : 0);
        return result;
    }
}
