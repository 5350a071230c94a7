package com.obnodex.android.history.model

/**
 * What a history row shows of a trip: the city (its id picks the city photo), the full route name,
 * the passenger count and the trip class. Converters keep it in the history table as JSON.
 */
open class Trip(
    val cityId: String?,
    val cityName: String?,
    val fullName: String?,
    val passengers: String?,
    val tripClass: String?)
