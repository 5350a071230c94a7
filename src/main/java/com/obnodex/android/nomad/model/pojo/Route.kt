/*
 * Holds one flight route as Gson maps it from JSON, with every field nullable. The legs sit in the
 * route list, and its first and last entries give the origin and destination cities. The computed
 * properties turn the raw UTC strings and codes into the values callers use.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName
import com.obnodex.android.utils.DateUtils

data class Route(
    @SerializedName("airlines")
    val airlines: List<String?>?,
    @SerializedName("cityFrom")
    val cityFrom: String?,
    @SerializedName("cityTo")
    val cityTo: String?,
    @SerializedName("countryFrom")
    val countryFrom: Country?,
    @SerializedName("countryTo")
    val countryTo: Country?,
    @SerializedName("distance")
    val distance: Double?,
    @SerializedName("flyFrom")
    val flyFrom: String?,
    @SerializedName("flyTo")
    val flyTo: String?,
    @SerializedName("has_airport_change")
    val hasAirportChange: Boolean?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("local_arrival")
    val localArrival: String?,
    @SerializedName("local_departure")
    val localDeparture: String?,
    @SerializedName("pnr_count")
    val pnrCount: Int?,
    @SerializedName("quality")
    val quality: Double?,
    @SerializedName("route")
    val route: List<RouteX>?,
    @SerializedName("transfers")
    val transfers: List<Any?>?,
    @SerializedName("type_flights")
    val typeFlights: List<String?>?,
    @SerializedName("utc_arrival")
    val utcArrival: String?,
    @SerializedName("utc_departure")
    val utcDeparture: String?
) {

    val durationInMinutes: Int get() {
        // Both timestamps are parsed with the same pattern and subtracted in milliseconds. Integer
        // division truncates, so 5,459,000 ms gives 5459 s and then 90 minutes.
        val utcArrivalTime = DateUtils.parseDate(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", utcArrival
        )?.time
        val utcDepartureTime = DateUtils.parseDate(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", utcDeparture
        )?.time
        // If either parse yields null, the result is 0 rather than an error.
        return if (utcArrivalTime == null || utcDepartureTime == null) 0 else
            (((utcArrivalTime - utcDepartureTime) / 1000) / 60).toInt()
    }

    val originCity: String get() {
        // Gives an empty string when the list is null or empty, or when the first leg has no city.
        return route?.firstOrNull()?.cityFrom ?: ""
    }

    val destinationCity: String get() {
        return route?.lastOrNull()?.cityTo ?: ""
    }

    /**
     * A null code appears as the text "null" in the template.
     */
    val nameForAnalytics get() = "$flyFrom-$flyTo"

}
