/*
 * Holds a range of nights, 3 to 6 by default, that callers can correct with fixRange and pass
 * through a Parcel as two ints, from first.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class NightRange(var nightRangeFrom: Int = 3, var nightRangeTo: Int = 6) : Parcelable {
    /**
     * An inverted range has its start pulled to two below its end before both ends are clamped to
     * at least 1. For example, 5..2 becomes 0..2 and then 1..2, so the order of these checks
     * matters.
     */
    fun fixRange() {
        if (nightRangeFrom > nightRangeTo) {
            nightRangeFrom = nightRangeTo - 2
        }
        if (nightRangeFrom < 1) {
            nightRangeFrom = 1
        }
        if (nightRangeTo < 1) {
            nightRangeTo = 1
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(writeParcel: Parcel, flags: Int) = with(writeParcel) {
        writeInt(nightRangeFrom)
        writeInt(nightRangeTo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NightRange> =
            object : Parcelable.Creator<NightRange> {
                override fun createFromParcel(source: Parcel): NightRange = NightRange(
                    source.readInt(),
                    source.readInt()
                )
                override fun newArray(size: Int): Array<NightRange?> = arrayOfNulls(size)
            }
    }
}
