/*
 * Fetches the searching providers for a search over the network with Retrofit. The call is
 * enqueued, so it returns at once and the callback runs later. The callback receives the parsed
 * body, or null on a transport failure or when Retrofit yields no body, such as for an
 * unsuccessful HTTP status. With a null callback, the request still runs but its result is
 * ignored.
 */
package com.obnodex.android.progressivesearch.model

import android.content.Context
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.api.SearchingProvidersApi
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse
import com.obnodex.android.trackflight.model.BaseRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProviderRepository: BaseRepository() {

    fun fetchProviders(context: Context, searchId: Int, providersCallback: ((SearchingProvidersResponse?) -> Unit)?) {
        RetrofitServiceFactory.getInstance(context)
                .createService(SearchingProvidersApi.getBaseUrl())
                .create(SearchingProvidersApi::class.java)
                .getSearchingProviders(locale = TripFormatter.getLocaleTag(context).orEmpty(), viewWidth = searchId.toString())
                .enqueue(object : Callback<SearchingProvidersResponse> {
                    override fun onResponse(call: Call<SearchingProvidersResponse>, response: Response<SearchingProvidersResponse>) {
                        providersCallback?.invoke(response.body())
                    }

                    override fun onFailure(call: Call<SearchingProvidersResponse>, t: Throwable) {
                        providersCallback?.invoke(null)
                    }
                })
    }
}
