/*
 * Retrofit contract that POSTs a NomadSearchRequest body to nomad/search, relative to the base URL
 * from AppRemoteConfig. The sign string is sent as the Authorization header.
 */
package com.obnodex.android.api

import com.obnodex.android.nomad.model.pojo.NomadSearchRequest
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface NomadSearchApi {

    @POST("nomad/search")
    fun searchNomad(
            @Header("Authorization") sign: String,
            @Body searchRequest: NomadSearchRequest
    ): Call<NomadSearchResponse>

    // @formatter:off
    companion object {

        fun getBaseUrl(): String = AppRemoteConfig.getNomadSearchBaseUrl()
    }
    // @formatter:on
}
