/*
 * Retrofit contract for a single POST with no body, authorized by the sign string. Call<Void>
 * discards any response body, so callers get only the status and headers.
 */
package com.obnodex.android.api

import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

interface WelcomeMailApi {

    /**
     * Send welcome mail to current user
     */
    @POST("/api/v1/users/send_welcome_mail")
    fun sendWelcomeMail(@Header("Authorization") sign: String): Call<Void>

    companion object {
        fun getBaseUrl() = AppRemoteConfig.getWelcomeMailBaseUrl()
    }
}
