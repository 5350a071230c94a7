/*
 * Describes an airport parsed by Gson, where @SerializedName maps snake_case JSON keys such as
 * railway_station onto these properties.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * railStation is the only non-nullable val here and defaults to false.
 */
data class Airport (
    var name : String? = "",
    var country : String? = "",
    var city : String? = "",
    @SerializedName ("average_rate")
    var averageRate : String? = null,
    @SerializedName ("railway_station")
    val railStation : Boolean = false
)
