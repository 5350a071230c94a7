/*
 * Gson model pairing an airport's city name, read from city_name, with a nullable iata.
 */
package com.obnodex.android.history.model.pojo

import com.google.gson.annotations.SerializedName

data class Airport (

    @SerializedName("city_name")
    val cityName: String?,

    val iata: String?
)
