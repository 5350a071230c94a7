/*
 * Loads a price calendar one month at a time from a Retrofit service and collects the results in a
 * LiveData map keyed by search parameters. fetchPrices pops one set of parameters from the
 * caller's stack and sends the request. Its callback then calls fetchPrices again, so the stack is
 * drained one request after another until it is empty. Only one call is tracked in pendingRequest,
 * and starting a new chain cancels the call that is still in flight.
 */
package com.obnodex.android.calendar.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.api.PriceCalendarApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.calendar.model.pojo.PriceCalendarResponse
import com.obnodex.android.calendar.model.pojo.PriceCalenderSearchParams
import com.obnodex.android.calendar.model.pojo.PriceItem
import com.obnodex.android.utils.CurrencyUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Stack

class PriceCalendarRepository {

    companion object {
        /**
         * 60 * 60 * 24 = 86400 seconds, which is one day; this value is shared by every repository
         * instance.
         */
        private var cacheDurationSeconds: Int = 60 * 60 * 24
    }

    private var pendingRequest: Call<PriceCalendarResponse>? = null
    fun fetchPrices(
        context: Context?, searchParamsStack: Stack<PriceCalenderSearchParams>,
        priceCalendarLiveData: MutableLiveData<HashMap<PriceCalenderSearchParams, HashMap<String, PriceItem>?>>
    ) {
        // An empty stack ends the chain of recursive calls started from the callbacks below.
        if (searchParamsStack.isNotEmpty()) {
            val searchParams = searchParamsStack.pop()

            // Any earlier call still running is cancelled, and its onFailure then returns without
            // popping anything more from its stack.
            pendingRequest?.cancel()
            if (context == null) return
            val priceCalendarApi = RetrofitServiceFactory.getInstance(context)
                .createService(
                    PriceCalendarApi.getBaseUrl(),
                    cacheDurationSeconds
                )
                .create(
                    PriceCalendarApi::class.java
                )

            val currencyCode = CurrencyUtils.getSavedCurrencyCode(context)

            pendingRequest = priceCalendarApi.getPriceCalendar(
                searchParams.month,
                searchParams.origin,
                searchParams.destination,
                "departure_date",
                "YOUR_API_TOKEN",
                currencyCode
            )
            pendingRequest?.enqueue(object : Callback<PriceCalendarResponse> {
                override fun onResponse(
                    call: Call<PriceCalendarResponse>,
                    response: Response<PriceCalendarResponse>
                ) {
                    // Retrofit on Android runs Callback methods on the main thread, so setting
                    // value directly below is allowed.
                    if (response.isSuccessful) {
                        val mapOfMonths = priceCalendarLiveData.value ?: HashMap()
                        // A null body still adds the key, so the month counts as loaded and the
                        // view model will not request it again; a repeated key overwrites the
                        // earlier month.
                        mapOfMonths[searchParams] = response.body()?.data
                        // The same map instance is set again so that observers are notified of
                        // each month as it arrives.
                        priceCalendarLiveData.value = mapOfMonths
                    }
                    // Continue with the next month on the stack
                    fetchPrices(context, searchParamsStack, priceCalendarLiveData)
                }

                override fun onFailure(call: Call<PriceCalendarResponse>, t: Throwable) {
                    // A cancelled call was replaced by a newer request, which carries on from there.
                    if (call.isCanceled) return
                    // Nothing is stored for a failed month; continue with the next month on the stack
                    fetchPrices(context, searchParamsStack, priceCalendarLiveData)
                }
            })
        }
    }

}
