/*
 * Describes one itinerary result parsed by Gson, with its price, duration, booking links and list
 * of Route legs. Every field is nullable, so missing keys leave it null.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class NomadItemData(
    val baggage: Baggage?,
    @SerializedName("baglimit")
    val bagLimit: BagLimit?,
    @SerializedName("bags_price")
    val bagsPrice: BagsPrice?,
    @SerializedName("booking_token")
    val bookingToken: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("deep_link")
    val deepLink: String?,
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("facilitated_booking_available")
    val facilitatedBookingAvailable: Boolean?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("quality")
    val quality: Double?,
    @SerializedName("route")
    val route: List<Route>?
) {
    /**
     * Joins each leg's analytics name with no separator, using an empty string for a null name.
     * The result is an empty string when route itself is null.
     */
    val nameForAnalytics: String
        get() = route?.joinToString(separator = "") { routePoint -> routePoint?.nameForAnalytics ?: "" }
            ?: ""
}
