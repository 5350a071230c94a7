/*
 * Fetches grouped top destinations for a destination code through Retrofit and reports them to a
 * callback. Each load cancels the previous in-flight call. The response handler ignores failures
 * from cancelled calls, so a superseded request does not report an error.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.api.TopDestinationsApi
import com.obnodex.android.nomad.model.pojo.TopDestinations
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection

class TopDestinationsLoader {

    private var call: Call<List<TopDestinations>>? = null

    fun loadTopDestinations(context: Context, destinationCode: String, callback: TopDestinationsCallback?) {
        call?.cancel()
        call = RetrofitServiceFactory.getInstance(context)
                .createService(TopDestinationsApi.getBaseUrl())
                .create(TopDestinationsApi::class.java).getGroupedTopDestinations(destinationCode)
        call?.enqueue(TopDestinationsResponseHandler(callback))
    }

    /**
     * Only HTTP 200 with a non-empty list counts as success. An empty or missing body reports
     * onError(null), and any other code reports a RuntimeException that is also logged to
     * Crashlytics.
     */
    private class TopDestinationsResponseHandler(private val callback: TopDestinationsCallback?) : Callback<List<TopDestinations>> {

        override fun onFailure(call: Call<List<TopDestinations>>, error: Throwable) {
            if (call.isCanceled) {
                return
            }
            // IO failures reach the callback but are not logged to Crashlytics.
            if (error !is IOException) {
                Crashlytics.logException(error)
            }
            callback?.onError(error)
        }

        override fun onResponse(call: Call<List<TopDestinations>>, response: Response<List<TopDestinations>>) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
                val body = response.body()
                if (body == null || body.isEmpty()) {
                    callback?.onError(null)
                } else {
                    callback?.onSuccess(body)
                }
            } else {
                val error = RuntimeException("Server responded with error code ${response.code()}")
                callback?.onError(error)
                Crashlytics.logException(error)
            }
        }

    }

    interface TopDestinationsCallback {
        fun onSuccess(destinations: List<TopDestinations>)
        /**
         * error is null when the server answered 200 but sent no destinations.
         */
        fun onError(error: Throwable?)
    }

}
