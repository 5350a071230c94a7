/*
 * Retrofit contract for a single GET to calendar, relative to the AppRemoteConfig base URL. Every
 * value, including token, travels in the query string, so the token appears in the request URL.
 */
package com.obnodex.android.api

import com.obnodex.android.calendar.model.pojo.PriceCalendarResponse
import com.obnodex.android.utils.AppRemoteConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PriceCalendarApi {

    /**
     * All parameters are required. onwardDate is sent as depart_date.
     */
    @GET("calendar")
    fun getPriceCalendar(@Query("depart_date") onwardDate: String,
                         @Query("origin")origin: String,
                         @Query("destination")destination: String,
                         @Query("calendar_type") calendarType: String,
                         @Query("token") token: String,
                         @Query("currency") currency: String): Call<PriceCalendarResponse>

    companion object {
        fun getBaseUrl(): String = AppRemoteConfig.getPriceCalendarBaseUrl()
    }
}
