/*
 * Retrofit contract that fetches airport details for a list of IATA codes, against a base URL read
 * from AppRemoteConfig.
 */
package com.obnodex.android.api

import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AirportApi {

    /**
     * Retrofit sends each code in iatas as its own repeated iatas[] query parameter.
     */
    @GET("airports/by_iatas")
    fun getAirportsByIatas(@Query("iatas[]") iatas: List<String>): Call<Map<String, AirportInfo>>

    // @formatter:off
    companion object {

        fun getBaseUrl() = AppRemoteConfig.getAirportsBaseUrl()
    }
    // @formatter:on
}
