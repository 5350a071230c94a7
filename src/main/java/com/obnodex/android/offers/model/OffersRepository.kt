/*
 * Fetches offers in two steps for one listener. onRequestStarted fires first, then a request is
 * built with createService's third argument set to true. Whatever that request returns, a second
 * request follows with the argument set to false. The first result reaches onOffersLoaded only
 * when it has categories, while the second goes through OffersApiCallback, so each fetch ends with
 * exactly one call to onOffersRefreshed or onError.
 */
package com.obnodex.android.offers.model

import android.content.Context
import com.obnodex.android.api.OffersApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.history.viewmodel.BaseHistoryViewModel
import com.obnodex.android.offers.model.pojo.OffersResponse
import com.obnodex.android.trackflight.model.BaseRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OffersRepository : BaseRepository() {

    /**
     * onRequestStarted and onError come from CompletionListener: the repository calls the first
     * and OffersApiCallback the second.
     */
    interface OffersCallback : BaseHistoryViewModel.CompletionListener {

        fun onOffersLoaded(offersResponse: OffersResponse)

        fun onOffersRefreshed(offersResponse: OffersResponse)

    }

    fun fetchOffers(context: Context, bannerWidth: Int, iconSize: Int, fetchOffersListener: OffersCallback) {
        // Initially set the loading status.
        fetchOffersListener.onRequestStarted()
        // onRequestStarted runs before any request, so the listener sees it ahead of every result.
        requestCachedOffers(context, bannerWidth, iconSize, fetchOffersListener)
    }

    /**
     * Offers are requested twice: the first response is reported only when it
     * has categories, then a second request is made whose result is always reported.
     */
    private fun requestCachedOffers(context: Context, bannerWidth: Int, iconSize: Int, offersCallback: OffersCallback) {
        RetrofitServiceFactory.getInstance(context)
                .createService(OffersApi.getBaseUrl(), OffersApi.getTtlMillis(), true)
                .create(OffersApi::class.java)
                .getOffers(bannerVWidth = bannerWidth.toString(), iconVWidth = iconSize.toString())
                .enqueue(object : Callback<OffersResponse> {
                    override fun onResponse(call: Call<OffersResponse>, response: Response<OffersResponse>) {
                        val offerResponse = response.body()
                        // A missing or category-less first response is dropped silently, and the
                        // listener then only hears from the second request.
                        if (offerResponse != null && !offerResponse.offerCategories.isEmpty()) {
                            offersCallback.onOffersLoaded(offerResponse)
                        }
                        requestFreshOffers(context, bannerWidth, iconSize, offersCallback)
                    }

                    override fun onFailure(call: Call<OffersResponse>, t: Throwable) {
                        // A failure of the first request is not reported; only the second request
                        // can lead to onError.
                        requestFreshOffers(context, bannerWidth, iconSize, offersCallback)
                    }
                })
    }


    private fun requestFreshOffers(context: Context, bannerWidth: Int, iconSize: Int, offersCallback: OffersCallback) {
        // Uses the same base URL, TTL and size parameters as the first request and differs only in
        // the false third argument to createService.
        RetrofitServiceFactory.getInstance(context)
                .createService(OffersApi.getBaseUrl(), OffersApi.getTtlMillis(), false)
                .create(OffersApi::class.java)
                .getOffers(bannerVWidth = bannerWidth.toString(), iconVWidth = iconSize.toString())
                .enqueue(OffersApiCallback(offersCallback))
    }
}
