/*
 * Gson maps this places response from JSON; every property is nullable, so any key the JSON lacks
 * is left null.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class NomadPlacesResponse(
    @SerializedName("last_refresh")
    val lastRefresh: Int?,
    @SerializedName("locations")
    val locations: List<Location>?,
    @SerializedName("meta")
    val meta: Meta?
)
