/*
 * Sends the flight-history server calls, and every public method follows the same path: it may
 * notify the listener that work has begun, gets a bearer token from AuthManager (signing in
 * anonymously when needed), builds a FlightHistoryApi service through RetrofitServiceFactory,
 * enqueues one request, and maps the HTTP status or failure onto listener calls. A null token ends
 * the call with onError, and no request is sent. Fetching runs in two stages: a first request
 * through a service built with the TTL and true, and then a second request built with false whose
 * body is reported as the server result. None of these methods reads or writes a field, so each
 * call depends only on its own arguments and listener.
 */
package com.obnodex.android.history.model

import android.content.Context
import com.obnodex.android.api.FlightHistoryApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.auth.AuthManager
import com.obnodex.android.history.model.pojo.FlightHistory
import com.obnodex.android.history.model.pojo.FlightHistoryListResponse
import com.obnodex.android.history.model.pojo.HistoryGenericResponse
import com.obnodex.android.history.model.pojo.MigrateHistoryRequest
import com.obnodex.android.history.viewmodel.BaseHistoryViewModel
import com.obnodex.android.trackflight.model.BaseRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryRepository : BaseRepository() {
    /**
     * Each listener extends a BaseHistoryViewModel type, which supplies the onRequestStarted and
     * onError calls used below; CreateHistoryListener adds nothing, so no success is ever reported
     * for a created history.
     */
    interface CreateHistoryListener : BaseHistoryViewModel.CompletionListener
    interface MigrateHistoryListener : BaseHistoryViewModel.CompletionListener  {
        fun onMigrationSucceeded()
    }
    interface FetchHistoriesListener : BaseHistoryViewModel.CompletionListener {
        fun onCachedHistoriesLoaded(response: FlightHistoryListResponse)
        fun onServerHistoriesLoaded(response: FlightHistoryListResponse)
    }
    /**
     * Delete results carry the history id in every call, so the caller can match each outcome to a
     * single item even when several deletes are in flight.
     */
    interface DeleteHistoryListener : BaseHistoryViewModel.ErrorListener {
        fun onDeleteStarted(id: String)
        fun onDeleteSucceeded(id: String)
        fun onDeleteFailed(id: String)
    }
    interface DeleteAllHistoriesListener : BaseHistoryViewModel.CompletionListener {
        fun onDeleteAllSucceeded()
    }

    /**
     * Calls no onRequestStarted and reports no success: only a 201 counts as created, and it
     * produces no callback, while any other code, for example 200 or 204, reaches onError with
     * that code.
     */
    fun createHistory(
        context: Context,
        flightHistory: FlightHistory,
        listener: CreateHistoryListener?) {
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                // onError gets a RuntimeException built from the message of error alone, or null
                // when error is null; the original exception type and stack are not passed on, and
                // every method below handles a missing token the same way.
                listener?.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }

            RetrofitServiceFactory.getInstance(context)
                .createService(FlightHistoryApi.getBaseUrl())
                .create(FlightHistoryApi::class.java)
                .addHistory(token, flightHistory)
                .enqueue(object : Callback<HistoryGenericResponse> {
                    override fun onResponse(
                        call: Call<HistoryGenericResponse>,
                        response: Response<HistoryGenericResponse>
                    ) {
                        if (response.code() != 201) {
                            listener?.onError(RuntimeException("Create History responded with ${response.code()}"))
                        }
                    }

                    override fun onFailure(call: Call<HistoryGenericResponse>, t: Throwable) {
                        listener?.onError(t)
                    }
                })
        }
    }

    fun migrateHistory(
        context: Context,
        migrateHistoryRequest: MigrateHistoryRequest,
        migrateListener: MigrateHistoryListener) {

        // onRequestStarted is called before the token is requested, so it marks the start of the
        // operation, not its outcome. fetchHistories, refreshHistories and deleteAllHistories
        // follow the same order.
        migrateListener.onRequestStarted()

        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                migrateListener.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }
            RetrofitServiceFactory.getInstance(context)
                .createService(FlightHistoryApi.getBaseUrl())
                .create(FlightHistoryApi::class.java)
                .migrateHistories(token, migrateHistoryRequest)
                .enqueue(object : Callback<HistoryGenericResponse> {
                    override fun onResponse(
                        call: Call<HistoryGenericResponse>,
                        response: Response<HistoryGenericResponse>
                    ) {
                        // Only an exact 200 counts as migrated, so a 201 or 204 is still reported
                        // through onError with that code.
                        if (response.code() == 200) {
                            migrateListener.onMigrationSucceeded()
                        } else {
                            migrateListener.onError(RuntimeException("Migration returned with ${response.code()} code"))
                        }
                    }

                    override fun onFailure(call: Call<HistoryGenericResponse>, t: Throwable) {
                        migrateListener.onError(t)
                    }
                })
        }
    }

    /**
     * Starts the two-stage fetch: requestHistoriesFromServer runs first and then chains into
     * fetchHistoriesByToken, so one onRequestStarted can be followed by a cached result and then
     * by the server outcome.
     */
    fun fetchHistories(context: Context, fetchHistoryListener: FetchHistoriesListener) {
        fetchHistoryListener.onRequestStarted()
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                fetchHistoryListener.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }

            requestHistoriesFromServer(context, token, fetchHistoryListener)
        }
    }

    // Delivers the cached copy first, then always asks the server for fresh histories.
    private fun requestHistoriesFromServer(
        context: Context,
        token: String,
        listener: FetchHistoriesListener) {

        RetrofitServiceFactory.getInstance(context)
            .createService(
                FlightHistoryApi.getBaseUrl(),
                FlightHistoryApi.getTtlMillis(), true)
            .create(FlightHistoryApi::class.java)
            .getHistories(token)
            .enqueue(object : Callback<FlightHistoryListResponse> {
                override fun onResponse(
                    call: Call<FlightHistoryListResponse>,
                    response: Response<FlightHistoryListResponse>) {
                    val cachedResponse = response.body()
                    // A null body or an empty histories list skips onCachedHistoriesLoaded; either
                    // way the server request below is made, so the listener gets at most one
                    // cached result before the final outcome.
                    if (cachedResponse != null && !cachedResponse.histories.isEmpty()) {
                        listener.onCachedHistoriesLoaded(cachedResponse)
                    }

                    fetchHistoriesByToken(context, token, listener)
                }

                override fun onFailure(call: Call<FlightHistoryListResponse>, t: Throwable) {
                    // A failure of the first request is never reported to the listener; control
                    // simply moves on to the server request.
                    fetchHistoriesByToken(context, token, listener)
                }
            })
    }

    /**
     * Public and sends no onRequestStarted, so the caller must already have sent it and must
     * supply a valid token; its service is built with false where the first stage passes true.
     */
    fun fetchHistoriesByToken(context: Context, token: String, fetchHistoryListener: FetchHistoriesListener) {
        RetrofitServiceFactory.getInstance(context)
            .createService(
                FlightHistoryApi.getBaseUrl(),
                FlightHistoryApi.getTtlMillis(), false)
            .create(FlightHistoryApi::class.java)
            .getHistories(token)
            .enqueue(FetchHistoriesCallback(fetchHistoryListener))
    }

    /**
     * Works like fetchHistories but skips the first stage, so after onRequestStarted only
     * onServerHistoriesLoaded or onError follows.
     */
    fun refreshHistories(context: Context, fetchHistoryListener: FetchHistoriesListener) {
        fetchHistoryListener.onRequestStarted()
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                fetchHistoryListener.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }

            fetchHistoriesByToken(context, token, fetchHistoryListener)
        }
    }

    fun deleteHistory(
        context: Context,
        id: String,
        deleteListener: DeleteHistoryListener) {

        // onDeleteStarted runs before the token is requested; if no token arrives, only onError
        // follows, and onDeleteFailed is never called for that id.
        deleteListener.onDeleteStarted(id)
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                deleteListener.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }

            RetrofitServiceFactory.getInstance(context)
                .createService(FlightHistoryApi.getBaseUrl())
                .create(FlightHistoryApi::class.java)
                .deleteHistory(token, id)
                .enqueue(object : Callback<HistoryGenericResponse> {
                    override fun onResponse(
                        call: Call<HistoryGenericResponse>,
                        response: Response<HistoryGenericResponse>) {
                        if (response.code() == 200) {
                            deleteListener.onDeleteSucceeded(id)
                        } else {
                            // For a non-200 code, onDeleteFailed runs before onError, while on a
                            // network failure below the order is reversed; a caller that reacts to
                            // both must not depend on which comes first.
                            deleteListener.onDeleteFailed(id)
                            deleteListener.onError(RuntimeException("Delete History responded with ${response.code()}"))
                        }
                    }

                    override fun onFailure(call: Call<HistoryGenericResponse>, t: Throwable) {
                        deleteListener.onError(t)
                        deleteListener.onDeleteFailed(id)
                    }
                })
        }
    }

    fun deleteAllHistories(context: Context, deleteAllListener: DeleteAllHistoriesListener) {
        deleteAllListener.onRequestStarted()
        AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken getBearerToken@{ token, error ->
            if (token == null) {
                deleteAllListener.onError(error?.let { RuntimeException(it.message) })
                return@getBearerToken
            }

            RetrofitServiceFactory.getInstance(context)
                .createService(FlightHistoryApi.getBaseUrl())
                .create(FlightHistoryApi::class.java)
                .clearHistories(token)
                .enqueue(object : Callback<HistoryGenericResponse> {
                    override fun onResponse(
                        call: Call<HistoryGenericResponse>,
                        response: Response<HistoryGenericResponse>) {
                        // Any code except an exact 200 ends here with onError, so
                        // onDeleteAllSucceeded is reached only for a 200.
                        if (response.code() != 200) {
                            deleteAllListener.onError(RuntimeException("Delete All History responded with ${response.code()}"))
                            return
                        }

                        deleteAllListener.onDeleteAllSucceeded()
                    }

                    override fun onFailure(call: Call<HistoryGenericResponse>, t: Throwable) {
                        deleteAllListener.onError(t)
                    }
                })
        }
    }

    /**
     * Turns the final fetch response into one listener call: any non-null body counts as success
     * whatever its code, and because Retrofit leaves the body null for non-2xx responses, those
     * become onError with text such as "Histories API responded with 500".
     */
    private class FetchHistoriesCallback(
        private val listener: FetchHistoriesListener) : Callback<FlightHistoryListResponse> {
        override fun onResponse(
            call: Call<FlightHistoryListResponse>,
            response: Response<FlightHistoryListResponse>) {
            val serverResponse = response.body()
            if (serverResponse != null) {
                listener.onServerHistoriesLoaded(serverResponse)
                return
            }

            listener.onError(RuntimeException("Histories API responded with ${response.code()}"))
        }

        override fun onFailure(call: Call<FlightHistoryListResponse>, t: Throwable) {
            listener.onError(t)
        }
    }
}
