/*
 * Holds one route segment that Gson reads from JSON whose keys mix snake_case and camelCase, with
 * every field declared nullable. Times arrive as plain strings. durationInMinutes works out the
 * travel time from the two UTC timestamps afresh each time it is read. The companion holds the
 * known vehicle type strings.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName
import com.obnodex.android.utils.DateUtils

data class RouteX(
    @SerializedName("airline")
    val airline: String?,
    @SerializedName("bags_recheck_required")
    val bagsRecheckRequired: Boolean?,
    @SerializedName("cityFrom")
    val cityFrom: String?,
    @SerializedName("cityTo")
    val cityTo: String?,
    @SerializedName("combination_id")
    val combination_id: String?,
    @SerializedName("equipment")
    val equipment: String?,
    @SerializedName("fare_basis")
    val fareBasis: String?,
    @SerializedName("fare_classes")
    val fareClasses: String?,
    @SerializedName("fare_family")
    val fareFamily: String?,
    @SerializedName("flight_no")
    val flightNo: Int?,
    @SerializedName("flyFrom")
    val flyFrom: String?,
    @SerializedName("flyTo")
    val flyTo: String?,
    @SerializedName("guarantee")
    val guarantee: Boolean?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("last_seen")
    val lastSeen: String?,
    @SerializedName("local_arrival")
    val localArrival: String?,
    @SerializedName("local_departure")
    val localDeparture: String?,
    @SerializedName("operating_carrier")
    val operatingCarrier: String?,
    @SerializedName("refresh_timestamp")
    val refreshTimestamp: String?,
    @SerializedName("return")
    val `return`: Int?,
    @SerializedName("utc_arrival")
    val utcArrival: String?,
    @SerializedName("utc_departure")
    val utcDeparture: String?,
    @SerializedName("vehicle_type")
    val vehicleType: String?,
    @SerializedName("stationFrom")
    val stationFrom: String?,
    @SerializedName("stationTo")
    val stationTo: String?
) {
    // Minutes between UTC departure and arrival; 0 if either cannot be parsed
    val durationInMinutes: Int get() {
        // The pattern expects milliseconds and a literal trailing Z. ?.time turns the parsed Date
        // into epoch milliseconds, or gives null when parse returns null.
        val arrival = DateUtils.parse(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            utcArrival
        )?.time

        val departure = DateUtils.parse(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            utcDeparture
        )?.time

        // Integer division truncates toward zero: 5,430,999 ms gives 5,430 s, then 90 min. An
        // arrival before the departure gives a negative count.
        return if (arrival != null && departure !== null) {
            ((((arrival - departure) / 1000) / 60).toInt())
        } else {
            0
        }
    }

    // Known vehicleType values, all lowercase.
    companion object {
        const val VEHICLE_TYPE_BUS = "bus"
        const val VEHICLE_TYPE_TRAIN = "train"
        const val VEHICLE_TYPE_AIRCRAFT = "aircraft"
    }
}
