/*
 * Retrofit contract for a single GET, by locale, of grouped destinations as a list of
 * TopDestinations. The path is relative to the base URL that getBaseUrl reads from
 * AppRemoteConfig.
 */
package com.obnodex.android.api

import com.obnodex.android.nomad.model.pojo.TopDestinations
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TopDestinationsApi {

    @GET("nomad/locations/grouped_top_destinations")
    fun getGroupedTopDestinations(@Query("locale") locale: String): Call<List<TopDestinations>>

    // @formatter:off
    companion object {

        fun getBaseUrl() = AppRemoteConfig.getTopDestinationsBaseUrl()
    }
    // @formatter:on
}
