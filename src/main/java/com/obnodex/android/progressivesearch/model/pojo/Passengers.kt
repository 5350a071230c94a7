/*
 * Carries the adult, child and infant counts of a search and passes them between Android
 * components as a Parcelable.
 */
package com.obnodex.android.progressivesearch.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Passengers(
    var adults: Int? = 0,
    var children: Int? = 0,
    var infants: Int? = 0,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Passengers> {
        override fun createFromParcel(parcel: Parcel): Passengers {
            return Passengers(parcel)
        }

        override fun newArray(size: Int): Array<Passengers?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the order writeToParcel writes, which is adults, infants, then children. The named
     * arguments keep infants and children from swapping.
     */
    constructor(parcel: Parcel) : this(
        adults = parcel.readInt(),
        infants = parcel.readInt(),
        children = parcel.readInt()
    )

    /**
     * All passengers together; a null count adds 0.
     */
    val passengersCount: Int
        get() = (adults ?: 0) + (children ?: 0) + (infants ?: 0)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null count is written as 0, so it comes back as 0 after a parcel round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adults ?: 0)
        parcel.writeInt(infants ?: 0)
        parcel.writeInt(children ?: 0)
    }
}
