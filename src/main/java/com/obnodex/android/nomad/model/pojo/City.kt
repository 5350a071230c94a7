/*
 * A city with an optional country, read by Gson under the annotated keys and passed between
 * Android components as a Parcelable. In the parcel, the country's own fields follow the flag
 * inline.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("country")
    val country: Country?
) : Parcelable {
    // The country is preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Country.CREATOR.createFromParcel(parcel) else null
    )

    /**
     * Must write in the exact order the parcel constructor reads, or the fields would be read into
     * the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        if (country != null) {
            parcel.writeInt(1)
            // The country is nested through its own writeToParcel, matching the constructor's
            // direct Country.CREATOR call.
            country.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }
}
