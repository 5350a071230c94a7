package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * The dates chosen for a place. dateTo may be null for a single date; dateEnd then falls back to
 * dateFrom.
 */
data class DateRange(var dateFrom: Date? = null, var dateTo: Date? = null) : Parcelable {

    val dateEnd: Date?
        get() = dateTo ?: dateFrom

    fun getCopy(): DateRange = DateRange(dateFrom?.clone() as Date?, dateTo?.clone() as Date?)

    override fun describeContents() = 0

    // Each nullable date is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val from = dateFrom
        if (from != null) {
            parcel.writeInt(1)
            parcel.writeLong(from.time)
        } else {
            parcel.writeInt(0)
        }
        val to = dateTo
        if (to != null) {
            parcel.writeInt(1)
            parcel.writeLong(to.time)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateRange> =
            object : Parcelable.Creator<DateRange> {
                override fun createFromParcel(source: Parcel): DateRange = DateRange(
                    if (source.readInt() != 0) Date(source.readLong()) else null,
                    if (source.readInt() != 0) Date(source.readLong()) else null
                )
                override fun newArray(size: Int): Array<DateRange?> = arrayOfNulls(size)
            }
    }
}
