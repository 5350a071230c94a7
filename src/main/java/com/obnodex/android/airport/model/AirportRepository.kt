/*
 * Runs an airport search through a Retrofit PlacesApi service and reports to an
 * AirportSearchViewModel.AirportsSearchCallback. searchAirports calls onStarted, cancels any
 * earlier request held in call, then enqueues a new one, so only one request is tracked at a time;
 * the result arrives asynchronously as onAirportsLoaded or onError.
 */
package com.obnodex.android.airport.model

import android.content.Context
import com.obnodex.android.airport.viewmodel.AirportSearchViewModel
import com.obnodex.android.api.PlacesApi
import com.obnodex.android.api.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AirportRepository {

    var call: Call<List<AirportData>>? = null

    fun searchAirports(context: Context, term: String, locale: String, airportSearchListener: AirportSearchViewModel.AirportsSearchCallback) {
        airportSearchListener.onStarted()

        cancelOngoingCall()

        call = RetrofitServiceFactory.getInstance(context)
                .createService(PlacesApi.getBaseUrl())
                .create(PlacesApi::class.java)
                .searchAirports(term, locale)

        call?.enqueue(object : Callback<List<AirportData>> {
            override fun onFailure(call: Call<List<AirportData>>, t: Throwable) {
                // A failure caused by cancelOngoingCall, including when a newer search replaces
                // this one, is not reported as an error.
                if (!call.isCanceled) {
                    airportSearchListener.onError(t)
                }
            }

            override fun onResponse(call: Call<List<AirportData>>, response: Response<List<AirportData>>) {
                // Only status 200 counts as success; any other code, even another 2xx, becomes an
                // error.
                if (response.code() == 200) {
                    airportSearchListener.onAirportsLoaded(response.body())
                } else {
                    airportSearchListener.onError(RuntimeException("Places2 API responded with non ${response.code()}"))
                }
            }
        })
    }

    fun cancelOngoingCall() {
        call?.cancel()
    }

}
