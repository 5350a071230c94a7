/*
 * Gson response holding airports and histories, with histories read from flight_histories and
 * defaulting to an empty mutable list.
 */
package com.obnodex.android.history.model.pojo

import com.google.gson.annotations.SerializedName

data class FlightHistoryListResponse (

    val airports: List<Airport>,

    @SerializedName("flight_histories")
    var histories: MutableList<FlightHistory> = mutableListOf()
)
