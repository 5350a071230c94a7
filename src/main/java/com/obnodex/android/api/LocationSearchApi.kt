package com.obnodex.android.api

import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LocationSearchApi {

    /**
     * Absolute path, resolved from the host root of getBaseUrl().
     */
    @GET("/AutoUniversal.ashx")
    fun searchLocations(
            @Query("search") search: String,
            @Query("languageCode") language: String,
            @Query("limit") limit: Int
    ): Call<List<Location>>

    companion object {
        fun getBaseUrl(): String = AppRemoteConfig.getHotelPartnerBaseUrl()
    }

}
