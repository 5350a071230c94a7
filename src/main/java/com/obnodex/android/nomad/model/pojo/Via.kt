/*
 * Gson-mapped lists of via dates, locations and night counts, each defaulting to null.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class Via(
   @SerializedName("date_range")
    val dateRange : List<String>? = null,
   @SerializedName("locations")
    val locations: List<String>? = null,
   @SerializedName("nights_range")
    val nightsRange: List<Int>? = null
)
