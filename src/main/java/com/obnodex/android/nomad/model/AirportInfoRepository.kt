/*
 * Fetches airport details for a list of IATA codes through a Retrofit service and reports the
 * result to a listener. Each load cancels any earlier call held in airportInfoCall. A call
 * cancelled before it finishes reaches onFailure, which returns without notifying anyone. Non-200
 * replies and non-IO failures are logged to Crashlytics before the listener's onError.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.AirportApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.nomad.model.pojo.AirportInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class AirportInfoRepository {
    private var airportInfoCall: Call<Map<String, AirportInfo>>? = null

    interface AirportInfoRepositoryListener {
        fun onSuccess(airportInfoMap: Map<String, AirportInfo>)
        fun onError(throwable: Throwable)
    }

    fun loadAirportInfo(context: Context, iatas: List<String>, airportInfoRepositoryListener: AirportInfoRepositoryListener) {
        // Cancelling first stops a slow earlier request from delivering results after a newer one
        // has started.
        airportInfoCall?.cancel()
        airportInfoCall = RetrofitServiceFactory.getInstance(context).createService(AirportApi.getBaseUrl()).create(AirportApi::class.java).getAirportsByIatas(iatas)
        airportInfoCall?.enqueue(AirportInfoCallback(airportInfoRepositoryListener))
    }

    private class AirportInfoCallback(private val listener: AirportInfoRepositoryListener) : Callback<Map<String, AirportInfo>> {

        override fun onResponse(call: Call<Map<String, AirportInfo>>, response: Response<Map<String, AirportInfo>>) {
            val code: Int? = response.code()
            // Any other status, such as 404, becomes a RuntimeException naming the code. A 200
            // with a null body is reported as not found, without logging.
            if (200 == code) {
                val map: Map<String, AirportInfo>? = response.body()
                if (map != null) {
                    listener.onSuccess(map)
                } else {
                    listener.onError(RuntimeException("Airport info not found"))
                }
            } else {
                val e = RuntimeException("Server responded with $code error code")
                Crashlytics.logException(e)
                listener.onError(e)
            }
        }

        override fun onFailure(call: Call<Map<String, AirportInfo>>, error: Throwable) {
            if (call.isCanceled) return
            // IOExceptions are network faults and go to the listener unlogged.
            if (error !is IOException) {
                Crashlytics.logException(error)
            }
            listener.onError(error)
        }
    }
}
