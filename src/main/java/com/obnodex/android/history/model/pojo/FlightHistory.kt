/*
 * Mutable Gson model of one flight history entry, covering segments, passengers, trip class,
 * currency, client details and a minimum price, with trip_class and min_price mapped from
 * snake_case keys.
 */
package com.obnodex.android.history.model.pojo

import com.google.gson.annotations.SerializedName
import com.obnodex.android.progressivesearch.model.pojo.Passengers
import com.obnodex.android.progressivesearch.model.pojo.Segment

data class FlightHistory (
    var id: String?,
    var segments: List<Segment>?,
    var passengers: Passengers?,

    @SerializedName("trip_class")
    var tripClass: String?,
    var currency: String?,
    var locale: String?,
    var host: String?,
    var platform: String?,

    var complex: Boolean,

    @SerializedName("min_price")
    var minPrice: Double?
)
