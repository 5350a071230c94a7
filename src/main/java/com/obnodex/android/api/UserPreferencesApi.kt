/*
 * Retrofit contract that POSTs a UserPreferences body, with the sign string as the Authorization
 * header, and receives a UserPreferences back. The leading slash resolves the path from the host
 * root of the base URL.
 */
package com.obnodex.android.api

import com.obnodex.android.sync.model.UserPreferences
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface UserPreferencesApi {

    @POST("/api/v1/user_preferences/sync")
    fun syncUserPreferences(
        @Header("Authorization") sign: String,
        @Body userPreferences: UserPreferences
    ): Call<UserPreferences>

    // @formatter:off
    companion object {

        fun getBaseUrl() = AppRemoteConfig.getUserPreferencesBaseUrl()
    }
    // @formatter:on
}
