/*
 * Adapts the Retrofit result of the second offers request to OffersCallback. Only a 200 response
 * with a body reaches onOffersRefreshed. Any other status, a 200 with no body, or a network
 * failure goes to onError, with the status code in the message where there is one.
 */
package com.obnodex.android.offers.model

import com.obnodex.android.offers.model.pojo.OffersResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OffersApiCallback internal constructor(private val listener: OffersRepository.OffersCallback) : Callback<OffersResponse> {

    override fun onResponse(call: Call<OffersResponse>, response: Response<OffersResponse>) {
        // Other success codes such as 204 are reported as errors too.
        if (response.code() == 200) {
            val offersResponse = response.body()

            if (offersResponse != null) {
                listener.onOffersRefreshed(offersResponse)
            } else {
                listener.onError(RuntimeException("Offer API responded with " + response.code() + " and No data"))
            }

        } else {
            listener.onError(RuntimeException("Offer API responded with " + response.code()))
        }
    }

    override fun onFailure(call: Call<OffersResponse>, t: Throwable) {
        listener.onError(t)
    }
}
