/*
 * Holds the airport picker's state as LiveData for a screen to observe: the airport list, a
 * loading flag, an empty-state message and the screen's extras. searchAirports stores the trimmed
 * term. refresh then either loads the saved history from AppPreferences or starts a repository
 * search, whose results come back through searchCallback. addToHistory writes the picked airport
 * into that saved JSON list, and onCleared cancels any search still running.
 */
package com.obnodex.android.airport.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnodex.android.R
import com.obnodex.android.airport.model.AirportData
import com.obnodex.android.airport.model.AirportRepository
import com.obnodex.android.airport.model.AirportsData
import com.obnodex.android.utils.Utils
import com.obnodex.core.AppPreferences
import java.util.Locale

/**
 * Airport picker state. An empty search term shows the airports picked before, newest first;
 * any other term asks the places API through AirportRepository.
 */
class AirportSearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Progress of one repository search. LiveData.value must be set on the main thread, so these
     * calls are expected there.
     */
    interface AirportsSearchCallback {
        fun onStarted()
        fun onError(t: Throwable)
        fun onAirportsLoaded(airports: List<AirportData>?)
    }

    private val repository = AirportRepository()
    private val bundleLiveData = MutableLiveData<Bundle?>()
    private val airportsLiveData = MutableLiveData<AirportsData?>()
    private val loadingLiveData = MutableLiveData<Boolean?>()
    private val emptyMessageLiveData = MutableLiveData<String?>()
    private var searchTerm = ""

    /**
     * onError and onAirportsLoaded both clear the loading flag and set the list and the message
     * together, so observers reach a finished state in one step.
     */
    private val searchCallback = object : AirportsSearchCallback {
        override fun onStarted() {
            loadingLiveData.value = true
            emptyMessageLiveData.value = null
        }

        override fun onError(t: Throwable) {
            loadingLiveData.value = false
            airportsLiveData.value = AirportsData(null, false)
            // Connectivity is checked when the error arrives: offline gives the network failure
            // text, online the server error text.
            val message = if (Utils.isOnline(getApplication())) R.string.server_error else R.string.ticket_search_network_failure
            emptyMessageLiveData.value = getApplication<Application>().getString(message)
        }

        override fun onAirportsLoaded(airports: List<AirportData>?) {
            loadingLiveData.value = false
            airportsLiveData.value = AirportsData(airports, false)
            // A null list and an empty list both count as no results.
            emptyMessageLiveData.value =
                if (airports.isNullOrEmpty()) getApplication<Application>().getString(R.string.no_results_found) else null
        }
    }

    fun setExtras(extras: Bundle?) {
        bundleLiveData.value = extras
    }

    fun getBundleLiveData(): LiveData<Bundle?> = bundleLiveData

    fun getAirportsLiveData(): LiveData<AirportsData?> = airportsLiveData

    fun getLoadingLiveData(): LiveData<Boolean?> = loadingLiveData

    fun getEmptyMessageLiveData(): LiveData<String?> = emptyMessageLiveData

    fun searchAirports(term: String) {
        // Trimming makes a term of only spaces count as empty, so it shows the history.
        searchTerm = term.trim()
        refresh()
    }

    /**
     * Shows the history for an empty term and searches again otherwise. A search still running
     * is cancelled when the history is shown, so its answer cannot replace the history.
     */
    fun refresh() {
        if (searchTerm.isEmpty()) {
            repository.cancelOngoingCall()
            loadingLiveData.value = false
            emptyMessageLiveData.value = null
            val history = loadHistory()
            // The flag is true only for a non-empty history; search results always pass false.
            airportsLiveData.value = AirportsData(history, history.isNotEmpty())
        } else {
            repository.searchAirports(getApplication(), searchTerm, Locale.getDefault().language, searchCallback)
        }
    }

    /**
     * The picked airport goes to the front; an earlier entry with the same code is dropped, and
     * at most MAX_HISTORY entries are kept.
     */
    fun addToHistory(airport: AirportData) {
        // Example with history [LED, MOW]: picking MOW gives [MOW, LED]. Only the saved list is
        // rewritten; the LiveData keeps its value until the next refresh.
        val history = loadHistory().filter { it.code != airport.code }.toMutableList()
        history.add(0, airport)
        AppPreferences.setAirportSearchedHistoryV2(Gson().toJson(history.take(MAX_HISTORY)))
    }

    private fun loadHistory(): List<AirportData> {
        // No saved value, unreadable JSON and a JSON null all give an empty list.
        val json = AppPreferences.getAirportSearchedHistoryV2() ?: return emptyList()
        return try {
            // The TypeToken keeps the element type, so Gson builds AirportData objects rather than
            // maps.
            Gson().fromJson<List<AirportData>>(json, object : TypeToken<List<AirportData>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun onCleared() {
        repository.cancelOngoingCall()
        super.onCleared()
    }

    companion object {
        private const val MAX_HISTORY = 10
    }
}
