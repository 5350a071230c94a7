/*
 * Holds one flight parsed by Gson, where @SerializedName maps snake_case JSON keys onto camelCase
 * properties.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * The local_* timestamps are typed Long? and default to null, while arrival_timestamp and
 * departure_timestamp are kept as strings. Dates and times are separate string fields. delay and
 * duration default to 0, and number defaults to null.
 */
data class Flight (
    @SerializedName ("local_arrival_timestamp")
    var localArrivalTimestamp : Long? = null,
    @SerializedName ("departure_time")
    var departureTime : String? = "",
    @SerializedName ("arrival_date")
    var arrivalDate : String? = "",
    @SerializedName ("local_departure_timestamp")
    var localDepartureTimestamp : Long? = null,
    var number : String? = null,
    var delay : Int? = 0,
    @SerializedName ("arrival_timestamp")
    var arrivalTimestamp : String? = "",
    var arrival : String? = "",
    @SerializedName ("operating_carrier")
    var operatingCarrier : String? = "",
    @SerializedName ("departure_timestamp")
    var departureTimestamp : String? = "",
    var departure : String? = "",
    @SerializedName ("arrival_time")
    var arrivalTime : String? = "",
    var duration : Int? = 0,
    @SerializedName ("departure_date")
    var departureDate : String? = ""
)
