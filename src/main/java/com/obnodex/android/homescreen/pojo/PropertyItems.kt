/*
 * Models one selectable property entry read from JSON by Gson, with a click flag that starts true.
 */
package com.obnodex.android.homescreen.pojo

import com.google.gson.annotations.SerializedName as JsonName

data class PropertyItems(
    @field:JsonName("id") val itemId: String?,
    @field:JsonName("name") val itemName: String?,
    var isClicked: Boolean = true
) {

    /**
     * isClicked takes part, so one item clicked and unclicked compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is PropertyItems -> false
            itemId != other.itemId -> false
            itemName != other.itemName -> false
            else -> isClicked == other.isClicked
        }
    }

    /**
     * Example: null id and name with isClicked true give (0*31+0)*31+1231 = 1231.
     */
    override fun hashCode(): Int = (((itemId?.hashCode() ?: 0) * 31 +
            (itemName?.hashCode() ?: 0)) * 31) +
            isClicked.hashCode()

    override fun toString(): String = "PropertyItems(itemId=$itemId, itemName=$itemName, isClicked=$isClicked)"

}
