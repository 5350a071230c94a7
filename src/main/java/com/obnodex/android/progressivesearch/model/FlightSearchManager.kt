/*
 * Process-wide entry point for flight search and ticket purchase. prepare stores the search form,
 * and startTicketSearch runs FlightSearchTask with an internal listener. That listener records the
 * latest proposals, status, error and result count here and fans each event out to every
 * registered listener, so screens can read current state even when they subscribe late. Purchase
 * calls pass straight to one shared BuyFlightTicketTask. Provider info is fetched through a new
 * ProviderRepository on each call.
 */
package com.obnodex.android.progressivesearch.model

import android.content.Context
import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.DateUtils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences

object FlightSearchManager {

    private val flightSearchTask: FlightSearchTask by lazy { FlightSearchTask() }
    /**
     * Because this is a set, adding the same listener twice registers it once; null is accepted
     * and skipped when notifying.
     */
    private val flightSearchListeners by lazy { HashSet<FlightSearchListener?>() }
    private val buyFlightTicketTask by lazy { BuyFlightTicketTask() }

    var searchFormData: SearchFormData? = null
        private set
    var proposalsData: ProposalsData? = null
    var flightSearchingStatus: FlightSearchingStatus = FlightSearchingStatus.IDLE
        private set
    var flightSearchingError: SearchError? = null
    var resultsCount: Int? = null

    private val internalFlightSearchListener = object : FlightSearchListener {
        override fun onResultsCountUpdated(count: Int) {
            notifyResultsCountUpdated(count)
        }

        override fun onFilterCreated(filterData: FilterData) {
            notifyFilterCreated(filterData)
        }

        override fun onSearchPartReceived(proposalsData: ProposalsData) {
            FlightSearchManager.proposalsData = proposalsData
            // Partial results replace earlier ones and are marked displayable while the search
            // goes on.
            flightSearchingStatus = FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY
            notifySearchPartReceived(proposalsData)
        }

        override fun onComplete(proposalsData: ProposalsData) {
            FlightSearchManager.proposalsData = proposalsData
            flightSearchingStatus = FlightSearchingStatus.READY_TO_DISPLAY
            flightSearchingError = null
            notifySuccess(proposalsData)
        }

        // Cancellation only resets state; registered listeners are not told.
        override fun onCancelled() {
            flightSearchingStatus = FlightSearchingStatus.CANCELED
            proposalsData = null
        }

        override fun onError(flightSearchError: SearchError) {
            // The error is stored before notifying, so listeners and later readers both see it.
            flightSearchingStatus = FlightSearchingStatus.ERROR
            flightSearchingError = flightSearchError
            notifyError(flightSearchError)
            captureErrorAnalyticsEvent(flightSearchError)
        }

        override fun onProgressUpdated(progress: Int) {
            notifyProgressUpdated(progress)
        }
    }

    private fun captureErrorAnalyticsEvent(e: SearchError) {
        // Network errors are not counted; other errors log an event named "ps_error_" followed by
        // the error's string form.
        if (e != SearchError.NETWORK_ERROR) Analytics.getInstance().logCountersSelected("ps_error_$e")
    }

    private fun notifyResultsCountUpdated(count: Int) {
        flightSearchListeners.forEach { it?.onResultsCountUpdated(count) }
        // The count is stored after listeners run, so a listener that reads resultsCount inside
        // this callback still sees the previous value.
        resultsCount = count
    }

    private fun notifyFilterCreated(data: FilterData) {
        flightSearchListeners.forEach { it?.onFilterCreated(data) }
    }

    private fun notifyProgressUpdated(progress: Int) {
        flightSearchListeners.forEach { it?.onProgressUpdated(progress) }
    }

    private fun notifyError(e: SearchError) {
        flightSearchListeners.forEach { it?.onError(e) }
    }

    private fun notifySearchPartReceived(data: ProposalsData) {
        flightSearchListeners.forEach { it?.onSearchPartReceived(data) }
    }

    private fun notifySuccess(data: ProposalsData) {
        flightSearchListeners.forEach { it?.onComplete(data) }
    }

    fun prepare(searchFormData: SearchFormData, updateLastTimestamp: Boolean = false) {
        FlightSearchManager.searchFormData = searchFormData
        if (updateLastTimestamp) {
            val lastSearchCal = DateUtils.getTodayCalendar()
            AppPreferences.setFlightSearchedTimestamp(lastSearchCal.timeInMillis)
        }
    }

    fun startTicketSearch(context: Context) {
        // prepare must be called first. Without form data no search starts, the status stays
        // unchanged, and listeners get SEARCH_PARAMS_NOT_FOUND with no analytics event.
        searchFormData?.let { formData ->
            flightSearchTask.startTicketSearch(context, formData, internalFlightSearchListener)
            // A new search is marked SEARCHING and its previous error is cleared. proposalsData
            // and resultsCount keep their old values until new results arrive.
            flightSearchingStatus = FlightSearchingStatus.SEARCHING
            flightSearchingError = null
        } ?: notifyError(SearchError.SEARCH_PARAMS_NOT_FOUND)
    }

    fun startBuyProcess(context: Context, searchId: String, termUrl: String, marker: String, buyListener: BuyFlightTicketListener) {
        buyFlightTicketTask.startBuyProcess(context, searchId, termUrl, marker, buyListener)
    }

    fun cancelBuyProcess() {
        buyFlightTicketTask.cancelBuyProcess()
    }

    fun cancelSearch() {
        flightSearchTask.cancelSearch()
    }

    fun addFlightSearchListener(listener: FlightSearchListener?) {
        flightSearchListeners.add(listener)
    }

    fun removeFlightSearchListener(listener: FlightSearchListener?) {
        flightSearchListeners.remove(listener)
    }

    fun clearData() {
        // Status and searchFormData are not reset, so startTicketSearch can run again with the
        // same form.
        proposalsData?.clear()
        proposalsData = null
        flightSearchingError = null
        resultsCount = null
    }

    fun getSearchingInfo(context: Context, engineVersion: Int, callback: ((SearchingProvidersResponse?) -> Unit)?) {
        ProviderRepository().fetchProviders(context, engineVersion, callback)
    }

}
