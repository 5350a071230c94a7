/*
 * Retrofit contract for fetching either an offer list or a single offer by id. By default,
 * country, locale and time zone come from Country, StringUtils and the JVM default time zone. The
 * base URL comes from FirebaseRemoteConfig rather than AppRemoteConfig. The companion also holds a
 * one-day cache lifetime for callers.
 */
package com.obnodex.android.api

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.offers.model.pojo.OffersResponse
import com.obnodex.android.region.model.Country
import com.obnodex.android.utils.StringUtils
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.TimeZone
import java.util.concurrent.TimeUnit

interface OffersApi {

    /**
     * The defaults are evaluated on each Kotlin call. The width parameters that follow have no
     * default, so Kotlin callers pass them by name, e.g. getOffers(bannerVWidth = "720",
     * iconVWidth = "96").
     */
    @GET("api/v1/offers")
    fun getOffers(@Query("country_code") countryCode: String = Country.getCurrentCountryCode(),
                  @Query("locale") locale: String = StringUtils.getServerSupportedLocale(),
                  @Query("time_zone") timeZone: String = TimeZone.getDefault().id,
                  @Query("banner_v_width") bannerVWidth: String,
                  @Query("icon_v_width") iconVWidth: String): Call<OffersResponse>

    /**
     * offer_id fills the path segment. All other parameters and defaults match getOffers.
     */
    @GET("api/v1/offers/{offer_id}")
    fun getOffer(@Path("offer_id") offerId: String,
                 @Query("country_code") countryCode: String = Country.getCurrentCountryCode(),
                 @Query("locale") locale: String = StringUtils.getServerSupportedLocale(),
                 @Query("time_zone") timeZone: String = TimeZone.getDefault().id,
                 @Query("banner_v_width") bannerVWidth: String,
                 @Query("icon_v_width") iconVWidth: String): Call<Offer>

    // @formatter:off
    companion object {

        // One day in milliseconds: 86,400,000.
        private val cacheTtlMillis = TimeUnit.DAYS.toMillis(1)

        // The key is read on every call, so the result follows whatever FirebaseRemoteConfig holds
        // at that moment.
        fun getBaseUrl(): String = FirebaseRemoteConfig
                .getInstance()
                .getString("offer_base_url")

        fun getTtlMillis(): Long = cacheTtlMillis
    }
    // @formatter:on
}
