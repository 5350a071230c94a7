/*
 * Holds the reply to a search start as Gson maps it: search id, marker, segments, an open-jaw flag
 * and currency rates as a string-to-number map, all of them nullable.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InitSearchResponse(
    @SerializedName("open_jaw")
    var openJaw: Boolean?  = false,
    var marker: String? = "",
    var segments: List<Segment>? = null,
    @Expose
    @SerializedName("currency_rates")
    var currencyRates: Map<String, Double>? =  null,
    @SerializedName("search_id")
    var searchId: String? = ""
)
