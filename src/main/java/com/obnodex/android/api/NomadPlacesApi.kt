/*
 * Retrofit contract for two place queries that share one parameter set and both return
 * NomadPlacesResponse. Their paths have no leading slash, so they are appended to the path of the
 * base URL that getBaseUrl reads from AppRemoteConfig.
 */
package com.obnodex.android.api

import com.obnodex.android.nomad.model.pojo.NomadPlacesResponse
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NomadPlacesApi {

    /**
     * Each element of locationTypes becomes its own location_types parameter. activeOnly is a
     * String rather than a Boolean, so its exact text is what gets sent.
     */
    @GET("nomad/locations/query")
    fun searchNomadPlaces(@Query("term") term: String,
                          @Query("locale") locale: String,
                          @Query("location_types") locationTypes: List<String>,
                          @Query("limit") limit: Int,
                          @Query("sort") sort: String,
                          @Query("active_only") activeOnly: String): Call<NomadPlacesResponse>

    @GET("nomad/locations/top_destinations")
    fun getTopDestinations(@Query("term") term: String,
                           @Query("locale") locale: String,
                           @Query("location_types") locationTypes: List<String>,
                           @Query("limit") limit: Int,
                           @Query("sort") sort: String,
                           @Query("active_only") activeOnly: String): Call<NomadPlacesResponse>

    // @formatter:off
    companion object {

        fun getBaseUrl() = AppRemoteConfig.getNomadPlacesBaseUrl()
    }
    // @formatter:on
}
