/*
 * Groups property items under a property type, with a deep copy so selection flags can change on
 * the copy alone.
 */
package com.obnodex.android.homescreen.pojo

import com.google.gson.annotations.SerializedName as JsonName

data class StayItems(
    @field:JsonName("property_type") val propertyType: String?,
    @field:JsonName("property_items") val propertyItems: List<PropertyItems?>?
) {
    fun copy(): StayItems {
        // Each non-null item is copied, nulls stay null, and the original list is untouched.
        return StayItems(propertyType, propertyItems?.map { it?.copy()})
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is StayItems -> false
            propertyType != other.propertyType -> false
            else -> propertyItems == other.propertyItems
        }
    }

    /**
     * The nullable hashCode gives 0 for null, and the list hash follows each item's isClicked.
     */
    override  fun hashCode(): Int = (propertyType.hashCode() * 31) + propertyItems.hashCode()

    override fun toString(): String = "StayItems(propertyType=$propertyType, propertyItems=$propertyItems)"
}
