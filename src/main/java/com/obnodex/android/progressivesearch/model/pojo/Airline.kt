/*
 * Describes an airline parsed by Gson, where @SerializedName maps snake_case JSON keys onto these
 * camelCase properties.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, and only allianceName defaults to null instead of an empty string or
 * false.
 */
data class Airline (
    var name : String? = "",
    @SerializedName ("average_rate")
    var averageRate : String? = "",
    var id : String? = "",
    @SerializedName ("alliance_name")
    var allianceName : String? = null,
    var lowcost : Boolean? = false
)
