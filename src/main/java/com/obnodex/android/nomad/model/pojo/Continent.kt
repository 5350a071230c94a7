/*
 * A continent's id and name, filled by Gson from the annotated JSON keys and carried between
 * Android components as a Parcelable.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Continent(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes id, then name, the order the parcel constructor reads them back; either may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Continent> {
        override fun createFromParcel(parcel: Parcel): Continent {
            return Continent(parcel)
        }

        override fun newArray(size: Int): Array<Continent?> {
            return arrayOfNulls(size)
        }
    }
}
