/*
 * Retrofit contract for a text search with language code and limit, returning a list of Location
 * objects. Its empty companion defines no base URL.
 */
package com.obnodex.android.api

import com.obnodex.android.hotelbooking.model.pojo.Location
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LocationSearchApi {

    @GET("/AutoUniversal.ashx")
    fun searchLocations(
            @Query("search") search: String,
            @Query("languageCode") language: String,
            @Query("limit") limit: Int
    ): Call<List<Location>>

    companion object

}
