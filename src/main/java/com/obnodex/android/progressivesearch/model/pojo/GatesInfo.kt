/*
 * Holds the details of one booking gate, read from JSON by Gson.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * FlightSearchData reads isTrusted from one gate to decide whether a chunk may overwrite data it
 * already holds.
 */
data class GatesInfo(var id: String? = null,
                     @SerializedName(value = "mobile_version") var mobileVersion: Boolean? = false,
                     @SerializedName(value = "currency_code") var currencyCode: String? = "",
                     var label: String? = "",
                     @SerializedName(value = "payment_methods") var paymentMethods: List<String>? = listOf(),
                     @SerializedName(value = "is_trusted") var isTrusted: Boolean = false,
                     var rates: Int? = null)
