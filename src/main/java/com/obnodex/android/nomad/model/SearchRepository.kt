/*
 * Runs a nomad search in two steps. It first gets a bearer token from AuthManager, then posts a
 * NomadSearchRequest built from the form data plus the sort, locale, market, currency, extras and
 * search id arguments. The public call field holds the request in flight, and each new search
 * cancels it once its own token arrives. The outcome reaches the optional listener as onSuccess,
 * onNoResults or onError.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import com.obnodex.android.api.NomadSearchApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.auth.AuthManager
import com.obnodex.android.nomad.model.pojo.Extras
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.NomadSearchRequest
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchRepository() {
    var call: Call<NomadSearchResponse>? = null

    interface SearchListener2 {
        fun onNoResults()
        fun onSuccess(response: NomadSearchResponse)
        fun onError(throwable: Throwable)
    }

    fun search(context: Context, nomadSearchFormData: NomadSearchFormData, sortBy: String, locale: String?, market: String?, sortOrder: String?, currency: String?, extras: Extras?, searchId: String?, listener: SearchListener2?) {
        // All work happens inside the token callback. Without a token, the listener gets onError
        // and no request is sent.
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken { token, _ ->
            if (token == null) {
                listener?.onError(RuntimeException("Token not found"))
                return@signInAnonymouslyIfNeededAndGetBearerToken
            }
            val searchRequest: NomadSearchRequest = NomadSearchRequest(nomadSearchFormData.createNomadRequestViaList(), nomadSearchFormData.adults,
                    nomadSearchFormData.children, nomadSearchFormData.infants, nomadSearchFormData.departureDateFrom,
                    nomadSearchFormData.departureDateTo, nomadSearchFormData.flyFrom, nomadSearchFormData.flyTo,
                    nomadSearchFormData.returnDateFrom, nomadSearchFormData.returnDateTo,
                    sortBy, sortOrder, currency, locale, market, extras, searchId)
            // The cancel runs inside the callback, so the previous call keeps running until this
            // search has its token.
            call?.cancel()
            call = RetrofitServiceFactory.getInstance(context)
                    .createService(NomadSearchApi.getBaseUrl()).create(NomadSearchApi::class.java)
                    .searchNomad(token, searchRequest)
            call?.enqueue(object : Callback<NomadSearchResponse> {

                override fun onResponse(call: Call<NomadSearchResponse>, response: Response<NomadSearchResponse>) {
                    if (200 == response.code()) {
                        val body: NomadSearchResponse? = response.body()
                        // A 200 with no body or empty nomadItemData counts as no results, so
                        // onSuccess always gets items.
                        if (body == null || body.nomadItemData.isNullOrEmpty()) {
                            listener?.onNoResults()
                        } else {
                            listener?.onSuccess(body)
                        }
                    } else {
                        // Non-200 codes become a RuntimeException naming the code, and nothing is
                        // logged to Crashlytics.
                        listener?.onError(RuntimeException("Server responded with error code ${response.code()}"))
                    }
                }

                override fun onFailure(call: Call<NomadSearchResponse>, error: Throwable) {
                    // A call cancelled by a newer search ends quietly, without onError.
                    if (call.isCanceled) return
                    listener?.onError(error)
                }

            })
        }
    }

}
