/*
 * Retrofit contract for a place search that sends max=7 and types=city,airport unless the caller
 * overrides them. The leading slash in /places2 resolves from the host root of the AppRemoteConfig
 * base URL.
 */
package com.obnodex.android.api

import com.obnodex.android.airport.model.AirportData
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PlacesApi {

    @GET("/places2")
    fun searchAirports(@Query("term") term: String, @Query("locale") locale: String,
        @Query("max") max: Int = 7, @Query("types") types: String = "city,airport"): Call<List<AirportData>>

    companion object {
        fun getBaseUrl(): String = AppRemoteConfig.getPlacesBaseUrl()
    }
}
