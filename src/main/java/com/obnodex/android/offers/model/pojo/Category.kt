/*
 * Holds a category as an id and a name and makes it Parcelable. writeToParcel writes the id first
 * and the name second, and CREATOR reads them back in that same order, so the two sides stay in
 * step.
 */
package com.obnodex.android.offers.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Category(val id: Int, val name: String) : Parcelable {

    companion object {
        const val TAG = "Category"
        const val CATEGORY_ALL_ID = -1
        @JvmField val CREATOR = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category {
                // The !! throws if the name read back is null.
                return Category(source.readInt(), source.readString()!!)
            }

            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }

        /**
         * Builds a category whose id is CATEGORY_ALL_ID; for example, getFirstCategory("All")
         * gives Category(-1, "All").
         */
        fun getFirstCategory(categoryName: String): Category {
            return Category(CATEGORY_ALL_ID,categoryName)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(name)
    }
}
