/*
 * Holds a latitude and longitude pair, either of which may be null, and makes it Parcelable.
 */
package com.obnodex.android.airport.model

import android.os.Parcel
import android.os.Parcelable

data class Coordinates(
        val lat: Double?,
        val lon: Double?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Each value gets a 1/0 presence marker before it, since a Parcel double cannot hold null;
        // e.g. lat 41.9 and null lon write 1, 41.9, 0.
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

    companion object CREATOR : Parcelable.Creator<Coordinates> {
        /**
         * Reads the markers in the same order they were written, lat first.
         */
        override fun createFromParcel(parcel: Parcel): Coordinates = with(parcel) {
            Coordinates(
                    if (readInt() != 0) readDouble() else null,
                    if (readInt() != 0) readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<Coordinates?> {
            return arrayOfNulls(size)
        }
    }
}
