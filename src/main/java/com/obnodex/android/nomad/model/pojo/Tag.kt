/*
 * Season tag with an optional month range, read by Gson and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field order
 * (monthFrom, monthTo, then tag), so any change to the fields needs both edited together.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("month_from")
    val monthFrom: Int?,
    @SerializedName("month_to")
    val monthTo: Int?,
    @SerializedName("tag")
    val tag: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // A null month writes only the 0 flag. For example, monthFrom=null and monthTo=3 write
            // 0, 1, 3.
            if (monthFrom != null) {
                writeInt(1)
                writeInt(monthFrom)
            } else {
                writeInt(0)
            }

            if (monthTo != null) {
                writeInt(1)
                writeInt(monthTo)
            } else {
                writeInt(0)
            }

            // writeString accepts null, so a null tag reads back as null.
            writeString(tag)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        // Each nullable month is preceded by a 0/1 flag telling whether a value follows
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(
                    parcel.readInt().takeIf { i -> i != 0 }?.let { parcel.readInt() } ,
                    parcel.readInt().takeIf { i -> i != 0 }?.let { parcel.readInt() },
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
