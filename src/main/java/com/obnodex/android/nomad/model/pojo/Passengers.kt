/*
 * Parcelable passenger counts by age group, defaulting to one adult with no children or infants.
 * The three ints are written and read in declaration order.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Passengers(
    val adults: Int = DEFAULT_ADULTS_COUNT,
    val children: Int = 0,
    val infants: Int = 0,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Sum of all three groups, computed on each access; the default instance gives 1.
     */
    val passengersCount get() = adults + children + infants

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adults)
        parcel.writeInt(children)
        parcel.writeInt(infants)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val DEFAULT_ADULTS_COUNT = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<Passengers> {
            override fun createFromParcel(parcel: Parcel): Passengers {
                return Passengers(parcel)
            }

            override fun newArray(size: Int): Array<Passengers?> {
                return arrayOfNulls(size)
            }
        }
    }
}
