/*
 * Queries the places API for airports and cities, either by search term or by top-destination id,
 * and forwards results to an optional PlacesListener. search keeps its call in searchCall, so
 * cancel() or a new search stops the previous one. Every search outcome that is not cancelled ends
 * with onLoadingChanged(false), after the true sent at the start. loadTopDestinations is not
 * tracked and cannot be cancelled. It notifies only on non-empty success and logs other failures.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.NomadPlacesApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NomadPlacesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Callbacks read listener when they fire, so setting it to null or replacing it affects requests
 * already in flight.
 */
class PlacesRepository(var listener: PlacesListener?) {
    private var searchCall: Call<NomadPlacesResponse>? = null

    interface PlacesListener {
        fun onLocationsFound(locations: List<Location>)
        fun onTopDestinationsFound(locations: List<Location>)
        fun onError(error: PlacesError)
        fun onLoadingChanged(loading: Boolean)
    }

    fun cancel() {
        searchCall?.cancel()
    }

    fun search(context: Context, term: String) {
        cancel()
        listener?.onLoadingChanged(true)
        // Asks for both airport and city types with NUM_LEVELS (10) and the locale tag from
        // NomadLocaleUtils.
        searchCall = RetrofitServiceFactory.getInstance(context).createService(NomadPlacesApi.getBaseUrl()).create(NomadPlacesApi::class.java)
                .searchNomadPlaces(term, NomadLocaleUtils.getLocaleTag(context),
                        listOf(AIRPORT, "city"),
                        NUM_LEVELS, "name", "true")
        searchCall?.enqueue(object : Callback<NomadPlacesResponse> {
            override fun onFailure(call: Call<NomadPlacesResponse>, error: Throwable) {
                // A cancelled call reports nothing, not even onLoadingChanged(false).
                if (!call.isCanceled) {
                    val placesError = if (error is IOException) {
                        PlacesError.NETWORK_ERROR
                    } else {
                        Crashlytics.logException(error)
                        PlacesError.SERVER_ERROR
                    }
                    listener?.onError(placesError)
                    listener?.onLoadingChanged(false)
                }
            }

            override fun onResponse(call: Call<NomadPlacesResponse>, response: Response<NomadPlacesResponse>) {
                if (response.code() == 200) {
                    val nomadPlacesResponse = response.body()
                    val locations = nomadPlacesResponse?.locations
                    // A 200 with no body or an empty list is NO_DATA_FOUND, so onLocationsFound
                    // always gets at least one location.
                    if (locations.isNullOrEmpty()) {
                        listener?.onError(PlacesError.NO_DATA_FOUND)
                    } else {
                        listener?.onLocationsFound(locations)
                    }
                } else {
                    // Non-200 codes are logged and reported as SERVER_ERROR.
                    val e = RuntimeException("Nomad place search responded with " + response.code())
                    Crashlytics.logException(e)
                    listener?.onError(PlacesError.SERVER_ERROR)
                }
                // Runs after either branch, so loading is cleared for every response.
                listener?.onLoadingChanged(false)
            }
        })
    }

    fun loadTopDestinations(context: Context, topDestinationId: String) {
        val nomadTopDestinationCall = RetrofitServiceFactory.getInstance(context).createService(NomadPlacesApi.getBaseUrl())
                .create(NomadPlacesApi::class.java)
                .getTopDestinations(topDestinationId, NomadLocaleUtils.getLocaleTag(context),
                        listOf(AIRPORT, "city"),
                        NUM_LEVELS, "name", "true")
        nomadTopDestinationCall.enqueue(object : Callback<NomadPlacesResponse> {
            override fun onFailure(call: Call<NomadPlacesResponse>, error: Throwable) {
                // Failures never reach the listener. Only errors that are neither cancellations
                // nor IOExceptions are logged.
                if (!call.isCanceled && error !is IOException) {
                    Crashlytics.logException(error)
                }
            }

            override fun onResponse(call: Call<NomadPlacesResponse>, response: Response<NomadPlacesResponse>) {
                if (response.code() == 200) {
                    val locations = response.body()?.locations
                    // A missing or empty list produces no callback at all.
                    if (!locations.isNullOrEmpty()) {
                        listener?.onTopDestinationsFound(locations)
                    }
                } else {
                    Crashlytics.logException(RuntimeException("Nomad top destination API responded with ${response.code()}"))
                }
            }
        })
    }

    companion object {
        const val NUM_LEVELS = 10
        const val AIRPORT = "airport"
    }
}
