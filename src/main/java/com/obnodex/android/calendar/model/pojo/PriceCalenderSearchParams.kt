/*
 * Identifies one month of prices for a route, used as a map key.
 */
package com.obnodex.android.calendar.model.pojo

data class PriceCalenderSearchParams(val origin: String, val destination: String, val month: String)
