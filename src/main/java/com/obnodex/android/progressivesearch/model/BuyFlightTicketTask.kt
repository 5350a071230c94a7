/*
 * Requests the booking URL for a chosen proposal and reports the outcome to a
 * BuyFlightTicketListener. startBuyProcess first cancels any earlier request and signals
 * onBuyProcessStarted. It then sends an asynchronous Retrofit call whose requests carry a
 * Client-Device-Info header built with source "click". A response yields onSuccess only when it
 * has a non-empty url and its method is GET in any case. Other outcomes, except a failure on a
 * cancelled call, go through notifyBuyProcessError, which picks the error kind from connectivity
 * and HTTP code. One call and one listener are held at a time; cancelBuyProcess drops both.
 */
package com.obnodex.android.progressivesearch.model

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.ProgressiveSearchApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.progressivesearch.model.pojo.BuyResponse
import com.obnodex.android.utils.Utils
import okhttp3.Interceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyFlightTicketTask {
    /**
     * The call currently in flight, kept so a later start or cancel can abort it.
     */
    private var buyTicketCall: Call<BuyResponse>? = null
    private var buyFlightTicketListener: BuyFlightTicketListener? = null

    fun startBuyProcess(context: Context, searchId: String, termUrl: String, marker: String, buyFlightTicketListener: BuyFlightTicketListener) {
        cancelBuyProcess()

        this.buyFlightTicketListener = buyFlightTicketListener
        this.buyFlightTicketListener?.onBuyProcessStarted()

        // The header is built inside the interceptor, so device data such as the network type is
        // read when each request is sent.
        val interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val request = chain.request()
                val newRequest = request.newBuilder()
                        .addHeader("Client-Device-Info", DeviceInfoBuilder.getDeviceInfo(context, "click"))
                        .build()
                return chain.proceed(newRequest)
            }
        }

        val serviceFactory = RetrofitServiceFactory.getInstance(context)
        val service = serviceFactory.createService(ProgressiveSearchApi.getBaseUrl(), interceptor)
        val api = service.create(ProgressiveSearchApi::class.java)

        buyTicketCall = api.getBuyUrl(searchId, termUrl, marker)
        buyTicketCall?.enqueue(object : Callback<BuyResponse> {
            override fun onFailure(call: Call<BuyResponse>?, t: Throwable?) {
                // A cancelled call ends silently, so a replaced or abandoned purchase reports no
                // error.
                if (call?.isCanceled == true) return
                notifyBuyProcessError(context, -1)

                if (t != null && Utils.isOnline(context)) {
                    // log exception if net is available but error still happened
                    Crashlytics.logException(t)
                }
            }

            override fun onResponse(call: Call<BuyResponse>?, response: Response<BuyResponse>?) {
                if (response != null) {
                    response.body()?.let { body ->
                        val urlBody = body.url
                        if (urlBody != null) {
                            if (urlBody.isNotEmpty()) {
                                // A null method counts as not GET; the case-insensitive match
                                // accepts "GET", "get" or mixed case.
                                if ((response.body()?.method ?: "")
                                        .equals("get", ignoreCase = true)) {
                                    buyFlightTicketListener.onSuccess(urlBody)
                                    return
                                } else {
                                    Crashlytics.logException(RuntimeException("Buy request responded with non GET method"))
                                }
                            } else {
                                Crashlytics.logException(RuntimeException("Buy request responded with empty url"))
                            }
                        }
                    }
                }

                // show proper error
                notifyBuyProcessError(context, response?.code() ?: -1)
            }
        })
    }

    fun notifyBuyProcessError(context: Context, code: Int) {
        if (Utils.isOnline(context)) {
            // Online, a code above 200 gives SERVER_ERROR and anything else gives UN_CAUGHT_ERROR.
            // For example, a 500 gives SERVER_ERROR, while a 200 with a missing url, or a
            // transport failure passed as -1, gives UN_CAUGHT_ERROR. Offline always gives
            // NETWORK_ERROR.
            if (code > 200) {
                buyFlightTicketListener?.onFailed(SearchError.SERVER_ERROR)
            } else {
                buyFlightTicketListener?.onFailed(SearchError.UN_CAUGHT_ERROR)
            }
        } else {
            buyFlightTicketListener?.onFailed(SearchError.NETWORK_ERROR)
        }
    }

    fun cancelBuyProcess() {
        buyTicketCall?.cancel()
        // With the field cleared, a later error path on the old call notifies no one.
        buyFlightTicketListener = null
    }
}
