/*
 * One priced flight entry for the calendar, with route, fare, flight and time fields, and it is
 * also a DecoratedDate built from null, -1 and -1.
 */
package com.obnodex.android.calendar.model.pojo

import com.squareup.timessquare.DecoratedDate

data class PriceItem(
    var origin: String,
    var destination: String,
    var price: Int,
    var transfers: Int,
    var airline: String,
    var flightNumber: Int,
    var departureAt: String,
    var returnAt: String,
    var expiresAt: String
) : DecoratedDate(null, -1, -1)
