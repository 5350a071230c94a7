/*
 * Retrofit contract for a search flow. Two POST endpoints start a search from the same
 * InitSearchRequest body and differ only in their adaptor chain path. The GET calls take a search
 * id and fetch either the results or a buy URL. All paths are relative to the base URL from
 * AppRemoteConfig.
 */
package com.obnodex.android.api

import com.obnodex.android.progressivesearch.model.pojo.BuyResponse
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.InitSearchRequest
import com.obnodex.android.progressivesearch.model.pojo.InitSearchResponse
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProgressiveSearchApi {

    /**
     * Starts a search via the jetradar mobile adaptor chain
     */
    @POST("adaptors/chains/jetradar_mobile_rt_search_native_format")
    fun startSearch(@Body body: InitSearchRequest): Call<InitSearchResponse>

    /**
     * Starts a search via the mobile adaptor chain
     */
    @POST("adaptors/chains/mobile_rt_search_native_format")
    fun startMobileSearch(@Body body : InitSearchRequest) : Call<InitSearchResponse>

    /**
     * searchId is sent as the uuid parameter. randomParam is passed through unchanged as
     * random_param, since the interface does not generate it.
     */
    @GET("searches_results_united")
    fun getSearchResults(@Query("uuid") searchId: String,
                         @Query("random_param") randomParam: String): Call<List<FlightSearchData>>

    /**
     * Both path values are URL-encoded into their segments, and .json follows orderUrl directly.
     * For example, searchId "s1" with orderUrl "42" gives searches/s1/order_urls/42.json. unique
     * defaults to 0.
     */
    @GET("searches/{search_id}/order_urls/{order_urls}.json")
    fun getBuyUrl(@Path("search_id") searchId: String,
                  @Path("order_urls") orderUrl: String,
                  @Query("marker") marker: String,
                  @Query("unique") unique: Int = 0): Call<BuyResponse>

    // @formatter:off
    companion object {

        fun getBaseUrl(): String = AppRemoteConfig.getProgressiveSearchBaseUrl()
    }
    // @formatter:on
}
