/*
 * Retrofit contract for reading and changing flight history records on a server, and every call
 * sends the given sign string as the Authorization header. Each path starts with a slash, so
 * Retrofit resolves it from the host root and drops any path part of the base URL. The companion
 * gives the base URL from AppRemoteConfig and a fixed 30-day lifetime value for callers.
 */
package com.obnodex.android.api

import com.obnodex.android.history.model.pojo.FlightHistory
import com.obnodex.android.history.model.pojo.FlightHistoryListResponse
import com.obnodex.android.history.model.pojo.HistoryGenericResponse
import com.obnodex.android.history.model.pojo.MigrateHistoryRequest
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.cyvatix.core.locale.LocaleUtil
import java.util.concurrent.TimeUnit

interface FlightHistoryApi {

    @GET("/api/v1/flight_histories")
    fun getHistories(@Header("Authorization") sign: String): Call<FlightHistoryListResponse>

    @POST("/api/v1/flight_histories")
    fun addHistory(@Header("Authorization") sign: String,
                   @Body flightHistory: FlightHistory): Call<HistoryGenericResponse>

    /**
     * The locale default is a Kotlin default argument, evaluated from LocaleUtil on each Kotlin
     * call. Java callers must pass it explicitly.
     */
    @POST("/api/v1/flight_histories/migrate")
    fun migrateHistories(@Header("Authorization") sign: String,
                         @Body request: MigrateHistoryRequest,
                         @Query("locale") locale: String = LocaleUtil.getLocale()): Call<HistoryGenericResponse>

    /**
     * Retrofit URL-encodes id into the {id} segment.
     */
    @DELETE("/api/v1/flight_histories/{id}")
    fun deleteHistory(@Header("Authorization") sign: String,
                      @Path("id") id: String): Call<HistoryGenericResponse>

    /**
     * Takes no id and targets the whole collection path, unlike deleteHistory.
     */
    @DELETE("/api/v1/flight_histories")
    fun clearHistories(@Header("Authorization") sign: String): Call<HistoryGenericResponse>

    // @formatter:off
    companion object {

        // 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000, held as a Long and exposed
        // only through getTtlMillis.
        private val historyTtlMillis = TimeUnit.DAYS.toMillis(30)

        fun getBaseUrl() = AppRemoteConfig.getFlightHistoryBaseUrl()

        fun getTtlMillis(): Long = historyTtlMillis
    }
    // @formatter:on
}
