/*
 * Carries one hotel search's dates, destination and guest counts, with equality shaped for
 * spotting repeat searches in the booking history.
 */
package com.obnodex.android.history.pojo

import com.obnodex.android.searchlocation.pojo.CommonLocationData
import util.DateUtils

data class HotelBookingData(
    var checkInDate: Long?,
    var checkOutDate: Long?,
    val destination: CommonLocationData?,
    val childrenAge: String?,
    val totalRooms: Int?,
    val totalAdults: Int?,
    val totalChildren: Int?,
    val totalPropertyType: String?,
) {
    /**
     * Dates are compared only after DateUtils.normalize, so differing raw timestamps still match
     * when they normalize alike; totalPropertyType is left out, so bookings differing only in it
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other ||  // same reference
                other is HotelBookingData &&  // same type
                DateUtils.normalize(checkInDate) == DateUtils.normalize(other.checkInDate) &&
                DateUtils.normalize(checkOutDate) == DateUtils.normalize(other.checkOutDate) &&
                destination == other.destination &&
                childrenAge == other.childrenAge &&
                totalRooms == other.totalRooms &&
                totalAdults == other.totalAdults &&
                totalChildren == other.totalChildren

    }


    /**
     * Lists every property, totalPropertyType included, and prints the raw check-in and check-out
     * values rather than normalized ones.
     */
    override fun toString(): String = buildString {
        append("HotelBookingData(checkInDate=")
        append(checkInDate)
        append(", checkOutDate=")
        append(checkOutDate)
        append(", destination=")
        append(destination)
        append(", childrenAge=")
        append(childrenAge)
        append(", totalRooms=")
        append(totalRooms)
        append(", totalAdults=")
        append(totalAdults)
        append(", totalChildren=")
        append(totalChildren)
        append(", totalPropertyType=")
        append(totalPropertyType)
        append(')')
    }
}
