/*
 * Passenger counts by age group and a separate passengers total, read by Gson from JSON keys of
 * the same names.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class Seats(
    @SerializedName("adults")
    val adults: Int,
    @SerializedName("children")
    val children: Int,
    @SerializedName("infants")
    val infants: Int,
    @SerializedName("passengers")
    val passengers: Int
)
