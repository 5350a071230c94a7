/*
 * Retrofit contract for one GET of provider information, relative to the AppRemoteConfig base URL.
 * Country code and version are filled by default. Locale and view width come after a defaulted
 * parameter, so Kotlin callers pass them by name.
 */
package com.obnodex.android.api

import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse
import com.obnodex.android.region.model.Country
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchingProvidersApi {

    @GET("gate_info_for_progressive_searches")
    fun getSearchingProviders(@Query("country_code") countryCode: String = Country.getCurrentCountryCode(),
                              @Query("locale") locale: String,
                              @Query("view_width") viewWidth: String,
                              @Query("version") version: String = AppRemoteConfig.getSearchingProvidersVersion()): Call<SearchingProvidersResponse>

    companion object {
        fun getBaseUrl(): String = AppRemoteConfig.getSearchingProvidersBaseUrl()
    }
}
