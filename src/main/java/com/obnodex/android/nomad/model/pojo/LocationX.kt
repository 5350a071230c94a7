/*
 * Holds an optional latitude/longitude pair that Gson fills from the "lat" and "lon" JSON keys. It
 * can also be passed through an Android Parcel, where each coordinate is written as an int flag
 * followed by its double only when the value is present.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LocationX(
    @SerializedName("lat")
    val lat: Double?,
    @SerializedName("lon")
    val lon: Double?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(writeParcel: Parcel, flags: Int) = with(writeParcel) {
        // Each nullable value is preceded by a presence flag
        if (lat != null) {
            writeInt(1)
            writeDouble(lat)
        } else {
            writeInt(0)
        }

        if (lon != null) {
            writeInt(1)
            writeDouble(lon)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationX> =
            object : Parcelable.Creator<LocationX> {
                // Reads must mirror writeToParcel exactly, lat first and then lon. Any nonzero
                // flag means a double follows, so changing the order on either side would mix up
                // the two coordinates.
                override fun createFromParcel(source: Parcel): LocationX = LocationX(
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null
                )
                override fun newArray(size: Int): Array<LocationX?> = arrayOfNulls(size)
            }
    }
}
