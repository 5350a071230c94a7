/*
 * Wraps the seat counts of a search under the JSON key seats.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class SearchParams(
    @SerializedName("seats")
    val seats: Seats
)
