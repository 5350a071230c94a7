/*
 * Holds a filter option's name and checked flag, with value equality and the ability to be written
 * to and read back from a Parcel.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.os.Parcel
import android.os.Parcelable

open class CheckedFilterItem(var name: String, open var isChecked: Boolean) : Parcelable {
    /**
     * An item built from a name alone starts checked.
     */
    constructor(name: String) : this(name, true)

    constructor(baseCheckedItem: CheckedFilterItem) : this(baseCheckedItem.name, baseCheckedItem.isChecked)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckedFilterItem) return false
        return name == other.name && isChecked == other.isChecked
    }

    /**
     * isChecked is part of the hash, so toggling an item already used as a hash set entry or map
     * key changes its hash.
     */
    override fun hashCode(): Int = 31 * name.hashCode() + isChecked.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(if (this.isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckedFilterItem?> = object : Parcelable.Creator<CheckedFilterItem?> {
            override fun createFromParcel(source: Parcel): CheckedFilterItem? {
                // Fields are read in the order writeToParcel wrote them: the name, then 1 or 0 for
                // checked. A null name throws.
                return CheckedFilterItem(source.readString()!!, source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<CheckedFilterItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
