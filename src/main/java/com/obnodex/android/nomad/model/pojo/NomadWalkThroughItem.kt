/*
 * Parcelable pair of a description and an image resource id, written and read back in the same
 * order: the string first, then the int.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class NomadWalkThroughItem(
    val description: String,
    val imageResId: Int
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; a null string here throws, since
     * description cannot be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(imageResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NomadWalkThroughItem> {
        override fun createFromParcel(parcel: Parcel): NomadWalkThroughItem {
            return NomadWalkThroughItem(parcel)
        }

        override fun newArray(size: Int): Array<NomadWalkThroughItem?> {
            return arrayOfNulls(size)
        }
    }
}
