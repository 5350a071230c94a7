/*
 * Backs the flight history list. Fetch results go through filterResponse, which keeps only entries
 * that decode and depart no earlier than DateUtils.startOfDay of now, and then post them to
 * response. historyItems maps each posted response into HistoryItem rows, flagging ids held in
 * pendingIds. Deletes add their id to pendingIds and repost the same response so rows show as
 * pending, then drop the row and refresh once the delete succeeds. migrateLegacyHistory uploads
 * Room-stored history on a background thread until one upload succeeds.
 */
package com.obnodex.android.history.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.history.model.ClearHistoryTask
import com.obnodex.android.history.model.HistoryQuery
import com.obnodex.android.history.model.HistoryRepository
import com.obnodex.android.history.model.pojo.FlightHistory
import com.obnodex.android.history.model.pojo.FlightHistoryListResponse
import com.obnodex.android.history.model.pojo.MigrateHistoryRequest
import com.obnodex.android.roomdatabase.AppDatabase
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.DateUtils
import com.obnodex.core.AppPreferences
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

class HistoryViewModel(application: Application) : BaseHistoryViewModel(application) {

    /**
     * Plain settable fields; in this class only getPreviousPage reads page.
     */
    var page: Int = 0
    var pageSize: Int = 0

    private val response: MutableLiveData<FlightHistoryListResponse> = MutableLiveData()
    /**
     * Rebuilt on every post to response, including republishResponse() reposting the same object.
     * This is how pending flags from pendingIds reach the list. Histories that fail to decode are
     * skipped and logged, not shown.
     */
    val historyItems: LiveData<ArrayList<HistoryItem>> = Transformations.map(response) { response ->
        val items = ArrayList<HistoryItem>()
        if (response != null) {
            val histories = response.histories
            if (histories != null && !histories.isEmpty()) {
                // createdAt is set to 0 ms and never changed, so every item gets the same
                // updatedAt, the epoch start.
                val createdAt: Calendar = Calendar.getInstance()
                createdAt.timeInMillis = 0

                for (history in histories) {
                    try {
                        val searchFormData = SearchFormData(getApplication(), history, response.airports)
                        val query = HistoryQuery.fromSearchFormData(searchFormData)
                        val updatedAt = createdAt.time

                        // pendingIds is declared further down, but this lambda only runs once a
                        // response has been posted, which happens after construction.
                        items.add(HistoryItem(
                                query,
                                updatedAt,
                                searchFormData,
                                searchFormData.departureDate,
                                history.id,
                                pendingIds.contains(history.id),
                                history.minPrice,
                                history.currency
                        ))
                    } catch (thr: Throwable) {
                        /* skip entries that cannot be decoded, but report them */
                        Crashlytics.logException(thr)
                    }

                }
            }
        }
        items
    }
    private val repository = HistoryRepository()

    /**
     * True while a clearAll request runs, false after it succeeds or fails.
     */
    val deleteState = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>()
    /**
     * Ids whose delete has started but not yet succeeded or failed; historyItems reads them when
     * it builds each row's pending flag.
     */
    private val pendingIds = HashSet<String>()

    /**
     * Shared by fetch and reloadAfterDelete, so both feed the same filterResponse path.
     */
    private val fetchListener: HistoryRepository.FetchHistoriesListener = object : HistoryRepository.FetchHistoriesListener {
        // Cached results are filtered and shown without touching loadingState.
        override fun onCachedHistoriesLoaded(response: FlightHistoryListResponse) {
            filterResponse(response)
        }

        override fun onServerHistoriesLoaded(response: FlightHistoryListResponse) {
            loadingState.postValue(false)
            // response.value holds only values already set; a value still waiting to be dispatched
            // from postValue is not seen here.
            val current = this@HistoryViewModel.response.value
            // If the server result equals the current one by its equals, it is skipped. It is only
            // filtered and posted again when the current list is empty, so the empty-state message
            // appears again.
            if (response == current) {
                // do not filter the same response again, unless it has no histories left
                val currentHistories = current?.histories
                if (current == null || currentHistories == null || !currentHistories.isEmpty()) {
                    return
                }
            }
            filterResponse(response)
        }

        override fun onRequestStarted() {
            loadingState.postValue(true)
        }

        // Reposting the current response makes observers redraw the list after a failed fetch.
        override fun onError(throwable: Throwable?) {
            loadingState.postValue(false)
            reportError(getApplication<Application>().getString(R.string.failed_to_fetch_retry), throwable)
            republishResponse()
        }
    }

    /**
     * Mutates response.histories in place and always posts the response, even when the list is
     * empty. The error message is posted in three cases: when airports are missing, when nothing
     * survives filtering, or when there were no histories to begin with.
     */
    private fun filterResponse(response: FlightHistoryListResponse) {
        // SearchFormData needs the airports to decode a history, so with none, every entry is
        // dropped.
        if (response.airports.isEmpty()) {
            // Airports are empty. We cannot decode the history. Only show the error status
            errorEvent.postValue(getApplication<Application>().getString(R.string.history_empty_text))
            response.histories = ArrayList()
        } else if (!response.histories.isEmpty()) {
            val allHistories: MutableList<FlightHistory> = ArrayList<FlightHistory>()
            for (history in response.histories) {
                var add = false
                // An exception from decoding or from the date comparison leaves add false, so the
                // entry is dropped without logging.
                try {
                    val historyCandidate = SearchFormData(getApplication(), history, response.airports)
                    val departureDate = historyCandidate.departureDate
                    val dateToday: Date
                    val c: Calendar = Calendar.getInstance()
                    dateToday = c.time
                    if (departureDate >= DateUtils.startOfDay(dateToday)) {
                        add = true
                    }
                } catch (e: Exception) {
                    /* unable to decode the history or compare its departure date */
                }

                if (add) {
                    allHistories.add(history)
                }
            }

            if (allHistories.size == 0) {
                errorEvent.postValue(getApplication<Application>().getString(R.string.history_empty_text))
            }

            response.histories = allHistories
        } else {
            errorEvent.postValue(getApplication<Application>().getString(R.string.history_empty_text))
        }
        // The response is posted in every branch, so historyItems becomes an empty list when
        // nothing is left.
        this@HistoryViewModel.response.postValue(response)
    }


    /**
     * The migrated flag is set only on success. A failed upload, or an empty or missing local
     * table, leaves it unset, so every later call retries.
     */
    fun migrateLegacyHistory() {
        if (AppPreferences.isFlightHistoryMigrated()) {
            return
        }

        // Room queries run on a new thread here because Room by default rejects database access on
        // the main thread.
        Thread(Runnable {
            val db = AppDatabase.getDatabase(getApplication())
            val historyItems = db?.historyItemDao()?.getAll()
            if (historyItems != null && !historyItems.isEmpty()) {
                val migrateRequest = MigrateHistoryRequest(getApplication(), historyItems)
                repository.migrateHistory(getApplication(), migrateRequest, object : HistoryRepository.MigrateHistoryListener {
                    override fun onMigrationSucceeded() {
                        // The local history is cleared first, then the flag is set, so later calls
                        // skip the upload.
                        ClearHistoryTask(WeakReference(getApplication<Application>())).execute()
                        AppPreferences.setFlightHistoryMigrated(true)
                    }

                    override fun onRequestStarted() {

                    }

                    override fun onError(throwable: Throwable?) {

                    }
                })
            }
        }).start()
    }

    fun load() {
        fetch()
    }

    private fun fetch() {
        repository.fetchHistories(getApplication(), fetchListener)
    }


    /**
     * Uses refreshHistories rather than fetchHistories, with the same listener as load.
     */
    fun reloadAfterDelete() {
        repository.refreshHistories(getApplication(), fetchListener)
    }

    /**
     * Converts the item's form data back into a FlightHistory carrying its minPrice and currency
     * before sending it.
     */
    fun submitHistory(historyItem: HistoryItem) {
        val history = historyItem.searchFormData.toFlightHistory(
                getApplication(), historyItem.minPrice, historyItem.currency)
        repository.createHistory(getApplication(), history, object : HistoryRepository.CreateHistoryListener {
            override fun onRequestStarted() {
                loadingState.postValue(true)
            }

            override fun onError(throwable: Throwable?) {
                loadingState.postValue(false)
                reportError(getApplication<Application>().getString(R.string.server_error), throwable)
            }
        })
    }


    /**
     * An item with a null id is ignored.
     */
    fun deleteHistory(historyItem: HistoryItem) {
        val itemId = historyItem.id
        if (itemId != null) {
            repository.deleteHistory(getApplication(), itemId, object : HistoryRepository.DeleteHistoryListener {
                // Marking the id pending and then reposting rebuilds historyItems, so this row's
                // pending flag turns true.
                override fun onDeleteStarted(id: String) {
                    addPending(id)
                    republishResponse()
                }

                // The row is dropped locally right away, and the server list is then refreshed.
                override fun onDeleteSucceeded(id: String) {
                    removePending(id)

                    removeFromList(id)
                    reloadAfterDelete()
                }

                // Clearing the id and reposting restores the row to its normal state.
                override fun onDeleteFailed(id: String) {
                    removePending(id)
                    republishResponse()
                }

                override fun onError(throwable: Throwable?) {
                    reportError(getApplication<Application>().getString(R.string.unable_to_delete_retry), throwable)
                }
            })
        }
    }

    /**
     * Reposts the same object so the historyItems mapping runs again and picks up changes in
     * pendingIds.
     */
    private fun republishResponse() {
        response.postValue(response.getValue())
    }

    /**
     * Replaces histories on the current response object and posts it. For example, ids [a, b, c]
     * with id b become [a, c]. A null or empty list is left alone and nothing is posted.
     */
    private fun removeFromList(id: String) {
        val current: FlightHistoryListResponse? = response.getValue()
        if (current != null) {
            val histories: List<FlightHistory>? = current.histories
            if (histories != null && !histories.isEmpty()) {
                val newHistories: MutableList<FlightHistory> = ArrayList()
                for (history in histories) {
                    if (history.id != id) {
                        newHistories.add(history)
                    }
                }
                current.histories = newHistories
                response.postValue(current)
            }
        }
    }

    private fun removePending(id: String) {
        pendingIds.remove(id)
    }

    private fun addPending(id: String) {
        pendingIds.add(id)
    }

    fun clearAll() {
        repository.deleteAllHistories(getApplication(), object : HistoryRepository.DeleteAllHistoriesListener {
            override fun onRequestStarted() {
                deleteState.postValue(true)
            }

            // On success, deleteState goes back to false and the list is reloaded from the server.
            override fun onDeleteAllSucceeded() {
                deleteState.postValue(false)
                reloadAfterDelete()
            }

            override fun onError(throwable: Throwable?) {
                deleteState.postValue(false)
                reportError(getApplication<Application>().getString(R.string.unable_to_delete_retry), throwable)
            }

        })
    }

    /**
     * Returns one less than page but never drops below zero, and page itself is not changed. For
     * example, 3 gives 2 and 0 gives 0; a negative page is returned unchanged.
     */
    fun getPreviousPage(): Int {
        if (page > 0) {
            return page - 1
        }
        return page
    }

}
