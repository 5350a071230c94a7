/*
 * Connects the shared FlightSearchManager, FlightProposalManager and FiltersManager state to
 * LiveData that screens observe. attach registers a search listener, copies the current manager
 * state into the LiveData through refreshAll, requests provider info and takes a snapshot of the
 * active filter set; onCleared removes the listener again. Each result part or completion from the
 * search replaces the proposals, the displayed list, the status and the ticket details. Filtering
 * runs through the FiltersManager singleton and reports back through a listener, and
 * setProposalsIfChanged compares the active filter set with the attach-time snapshot before it
 * writes filtered proposals back into FlightSearchManager.
 */
package com.obnodex.android.progressivesearch.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.App
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.model.BuyFlightTicketListener
import com.obnodex.android.progressivesearch.model.FlightProposalManager
import com.obnodex.android.progressivesearch.model.FlightSearchListener
import com.obnodex.android.progressivesearch.model.FlightSearchManager
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus
import com.obnodex.android.progressivesearch.model.SearchError
import com.obnodex.android.progressivesearch.model.filters.FilterAnalyticsManager
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.filters.manager.FiltersManager
import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.InitSearchRequest
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse
import com.obnodex.android.progressivesearch.model.pojo.TicketDetailsData
import com.obnodex.android.ui.search.SearchFormData

/**
 * ViewModel for Flight Search feature.
 */
class FlightSearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the whole ProposalsData, while proposalsListLiveData holds the list on display, which
     * filtering can replace without touching this one.
     */
    private val proposalsLiveData = MutableLiveData<ProposalsData?>()
    private val progressLiveData = MutableLiveData<Int?>()
    private var searchFormLiveData = MutableLiveData<SearchFormData?>()
    private val ticketDetailsLiveData = MutableLiveData<TicketDetailsData?>()
    private val searchingStatusLiveData = MutableLiveData<FlightSearchingStatus?>()
    private val searchErrorLiveData = MutableLiveData<SearchError?>()
    private val filterDataLiveData = MutableLiveData<FilterData?>()
    private val proposalsListLiveData = MutableLiveData<List<Proposal>?>()
    private var resultsCountLiveData = MutableLiveData<Int?>()
    private var searchingProvidersLiveData = MutableLiveData<SearchingProvidersResponse?>()
    /**
     * Set only through attach, and told about cancellation and errors in addition to the LiveData
     * updates.
     */
    var callback: SearchCallback? = null
        private set

    /**
     * Snapshot of the active filter set taken in attach; setProposalsIfChanged and
     * captureFiltersAnalytics use it as the baseline.
     */
    private var filterSetCopy: SearchFilterSet? = null

    /**
     * Filled lazily by getFormParams and reset to null in clearSearchState, so the next translate
     * call reads the new form.
     */
    private var formParams: Map<String, String>? = null

    /**
     * Registered in attach and removed in onCleared. Every callback writes LiveData through value,
     * which LiveData allows only on the main thread, so the manager must call back on that thread.
     */
    private val viewModelFlightSearchListener: FlightSearchListener = object : FlightSearchListener {

        override fun onResultsCountUpdated(resultsCount: Int) {
            postResultsCount(resultsCount)
        }

        override fun onFilterCreated(filterData: FilterData) {
            postFilterData(filterData)
        }

        // A part and the completion are handled the same way: the displayed list is reset to the
        // newest proposals, which drops any filtered list posted before.
        override fun onSearchPartReceived(proposalsData: ProposalsData) {
            postProposals(proposalsData)
            postProposalList(proposalsData.proposals)
            updateSearchingStatus()
            updateTicketDetails()
        }

        override fun onComplete(proposalsData: ProposalsData) {
            postProposals(proposalsData)
            postProposalList(proposalsData.proposals)
            updateSearchingStatus()
            updateTicketDetails()
        }

        // The callback hears of the cancellation before the status LiveData is refreshed.
        override fun onCancelled() {
            callback?.onCancelled()
            updateSearchingStatus()
        }

        // The error goes both to the callback and to searchError, so observers and the callback
        // each receive it.
        override fun onError(flightSearchError: SearchError) {
            callback?.onError(flightSearchError)
            postError(flightSearchError)
            updateSearchingStatus()
        }

        override fun onProgressUpdated(progress: Int) {
            progressLiveData.value = progress
        }
    }

    val proposalsData: MutableLiveData<ProposalsData?> get() = proposalsLiveData

    val progress: MutableLiveData<Int?> get() = progressLiveData

    val searchFormData: MutableLiveData<SearchFormData?> get() = searchFormLiveData

    val ticketDetails: MutableLiveData<TicketDetailsData?> get() = ticketDetailsLiveData

    val searchingStatus: MutableLiveData<FlightSearchingStatus?> get() = searchingStatusLiveData

    val searchError: MutableLiveData<SearchError?> get() = searchErrorLiveData

    val filterData: MutableLiveData<FilterData?> get() = filterDataLiveData

    val proposalsList: MutableLiveData<List<Proposal>?> get() = proposalsListLiveData

    val resultsCount: MutableLiveData<Int?> get() = resultsCountLiveData

    val searchingProviders: MutableLiveData<SearchingProvidersResponse?> get() = searchingProvidersLiveData

    /**
     * Size of the displayed list, which may be filtered, or 0 when no list has been posted yet.
     */
    fun getProposalCount(): Int {
        return proposalsListLiveData.value?.size ?: return 0
    }

    /**
     * Counts the proposals inside the search data rather than the displayed list, and gives 0 when
     * any link in the chain is null.
     */
    fun getFlightSearchProposalCount(): Int {
        return proposalsLiveData.value?.flightSearchData?.proposals?.size ?: return 0
    }

    // Lazily caches the form parameters of the current search form
    private fun getFormParams(): Map<String, String>? {
        // If no form data exists yet the cache stays null and the manager is read again on the
        // next call.
        if (formParams == null) {
            formParams = FlightSearchManager.searchFormData?.formParams
        }
        return formParams
    }

    private fun postResultsCount(value: Int?) {
        resultsCountLiveData.value = value
    }

    private fun postError(value: SearchError?) {
        searchErrorLiveData.value = value
    }

    private fun postProposalList(value: List<Proposal>?) {
        proposalsListLiveData.value = value
    }

    private fun postFilterData(value: FilterData?) {
        filterDataLiveData.value = value
    }

    private fun postProposals(value: ProposalsData?) {
        proposalsLiveData.value = value
    }

    /**
     * Does nothing without an active filter set; otherwise it also resets the displayed list to
     * the manager's proposals, which discards a filtered list.
     */
    private fun updateFilterData() {
        val searchFilterSet = getActiveFilterSet()
        if (searchFilterSet != null) {
            postFilterData(FilterData(searchFilterSet, FlightSearchManager.proposalsData?.flightSearchData?.segments))
            postProposalList(FlightSearchManager.proposalsData?.proposals)
        }
    }

    private fun updateTicketDetails() {
        ticketDetailsLiveData.value = FlightProposalManager.ticketDetailsData
    }

    /**
     * Clearing comes before the listener and refreshAll, so observers first see the emptied state
     * and the filter snapshot is taken after the filters were cleared.
     */
    fun attach(clear: Boolean = false, callback: SearchCallback?) {
        if (clear) {
            clearSearchState()
        }
        this.callback = callback
        FlightSearchManager.addFlightSearchListener(viewModelFlightSearchListener)
        refreshAll()
        fetchSearchingProviders()
        copyFilterSet()
    }

    /**
     * When getCopy returns null the previous snapshot stays in place.
     */
    private fun copyFilterSet() {
        val searchFilterSet = getActiveFilterSet()
        if (searchFilterSet != null) {
            val copy = searchFilterSet.getCopy()
            if (copy != null) {
                filterSetCopy = copy
            }
        }
    }

    /**
     * updateFilterData runs after updateProposals, so with an active filter set proposalsList ends
     * up holding the manager's proposals.
     */
    fun refreshAll() {
        updateSearchFormData()
        updateProposals()
        updateSearchError()
        updateSearchingStatus()
        updateFilterData()
        updateTicketDetails()
        updateResultsCount()
    }

    private fun fetchSearchingProviders() {
        val application: App = getApplication()
        // getDimension gives the size in pixels as a float, and toInt truncates it.
        val dip = application.getResources().getDimension(R.dimen.flight_searching_item_image_width).toInt()
        FlightSearchManager.getSearchingInfo(application, dip) { response ->
            searchingProviders.value = response
        }
    }

    private fun updateResultsCount() {
        postResultsCount(FlightSearchManager.resultsCount)
    }

    /**
     * Resets only the managers, the filters and the form cache; callers follow it with refreshAll
     * so that the LiveData reflect the cleared state.
     */
    private fun clearSearchState() {
        FlightSearchManager.clearData()
        FlightProposalManager.clear()
        getActiveFilterSet()?.clearFilters()
        formParams = null
    }

    private fun updateSearchFormData() {
        searchFormLiveData.value = FlightSearchManager.searchFormData
    }

    private fun updateSearchingStatus() {
        searchingStatusLiveData.value = FlightSearchManager.flightSearchingStatus
    }

    private fun updateSearchError() {
        searchErrorLiveData.value = FlightSearchManager.flightSearchingError
    }

    fun startTicketSearch() {
        FlightSearchManager.startTicketSearch(getApplication())
        updateSearchingStatus()
    }

    fun stopSearch() {
        FlightSearchManager.cancelSearch()
        updateSearchingStatus()
        // The shared filter set is reset after the cancel, so the next search starts without the
        // old filters.
        FiltersManager.getInstance().resetFilterSet()
    }

    /**
     * Removing the listener stops the manager from writing into this cleared ViewModel's LiveData.
     */
    protected override fun onCleared() {
        FlightSearchManager.removeFlightSearchListener(viewModelFlightSearchListener)
        super.onCleared()
    }

    /**
     * The selection is ignored unless both search data and form data exist; otherwise ticket
     * details are rebuilt and republished.
     */
    fun selectProposal(proposal: Proposal) {
        val proposalsData = FlightSearchManager.proposalsData
        val flightSearchData = proposalsData?.flightSearchData
        val searchFormData = FlightSearchManager.searchFormData
        if (flightSearchData != null && searchFormData != null) {
            FlightProposalManager.init(proposal, flightSearchData, searchFormData)
            updateTicketDetails()
        }
    }

    /**
     * Fails with UN_CAUGHT_ERROR when the search id or the term URL is null or empty, for example
     * when gateKey is not among the proposal's terms.
     */
    fun buyTicket(gateKey: String, buyListener: BuyFlightTicketListener) {
        val ticketDetailsData = FlightProposalManager.ticketDetailsData
        val searchId = ticketDetailsData?.flightSearchData?.searchId
        val proposal = FlightProposalManager.ticketDetailsData?.proposal
        val term = proposal?.terms?.get(gateKey)
        val cleanUrl = term?.url?.toString()
        val fullMarker = InitSearchRequest.createFullMarker(getApplication())
        if (searchId.isNullOrEmpty() || cleanUrl.isNullOrEmpty()) {
            buyListener.onFailed(SearchError.UN_CAUGHT_ERROR)
            return
        }
        FlightSearchManager.startBuyProcess(getApplication(), searchId, cleanUrl, fullMarker, buyListener)
    }

    fun cancelBuyProcess() {
        FlightSearchManager.cancelBuyProcess()
    }

    /**
     * The callback runs in both paths, also when there is no data to filter. The result goes only
     * to the displayed list and is not written to FlightSearchManager.
     */
    fun applyCurrentFilters(callback: (() -> Unit)? = null) {
        val flightSearchData = proposalsLiveData.value?.flightSearchData
        if (flightSearchData == null) {
            callback?.invoke()
            return  // No current data
        }
        val filterSet = getActiveFilterSet()

        FiltersManager.getInstance().filterSearchData(filterSet, false, flightSearchData, object : FiltersManager.OnFilterResultListener {
            override fun onFilteringFinished(filteredProposals: List<Proposal>?) {
                postProposalList(filteredProposals)
                callback?.invoke()
            }
        })
    }

    /**
     * The filter set is cleared in place before filtering, and the result is both shown and
     * offered to setProposalsIfChanged.
     */
    fun clearAllFilters(callback: () -> Unit) {
        val flightSearchData = proposalsLiveData.value?.flightSearchData
        val filterSet = getActiveFilterSet()

        if (filterSet != null && flightSearchData != null) {
            filterSet.clearFilters()
            FiltersManager.getInstance().filterSearchData(filterSet, true, flightSearchData, object : FiltersManager.OnFilterResultListener {
                override fun onFilteringFinished(resultProposals: List<Proposal>?) {
                    postProposalList(resultProposals)
                    setProposalsIfChanged(resultProposals)
                    callback.invoke()
                }
            })
        } else {
            callback.invoke()
        }
    }

    /**
     * The default argument is the list on display. It returns true only when the list, the search
     * data and an active filter set all exist and that set differs from the snapshot.
     */
    fun setProposalsIfChanged(filteredProposals: List<Proposal>? = proposalsListLiveData.value): Boolean {
        val flightSearchData = proposalsLiveData.value?.flightSearchData
        val activeFilterSet = getActiveFilterSet()
        if (filteredProposals == null || flightSearchData == null || activeFilterSet == null) {
            return false
        }
        // Uses ==, so what counts as unchanged depends on SearchFilterSet's equals.
        if (activeFilterSet == filterSetCopy) {
            return false
        }
        // Replaces the manager's proposals with the filtered list, so later readers such as
        // refreshAll see the filtered result.
        FlightSearchManager.proposalsData = ProposalsData(filteredProposals, flightSearchData)
        updateProposals()
        return true
    }

    /**
     * Shows the filter data again and resets the displayed list to the manager's proposals before
     * publishing the proposals themselves.
     */
    fun refreshFilteredResults() {
        updateFilterData()
        updateProposals()
    }

    private fun updateProposals() {
        postProposals(FlightSearchManager.proposalsData)
    }

    /**
     * Clearing the error and count first makes refreshAll publish nulls before the new search
     * starts.
     */
    fun retrySearch() {
        FlightSearchManager.flightSearchingError = null
        FlightSearchManager.resultsCount = null
        refreshAll()
        startTicketSearch()
    }

    /**
     * Unlike retrySearch this also cancels the running search and wipes results, proposal state,
     * filters and form cache before starting again.
     */
    fun resetSearch() {
        stopSearch()
        clearSearchState()
        refreshAll()
        startTicketSearch()
    }

    /**
     * Every filter operation goes through the FiltersManager singleton, so changes are shared with
     * everything else that uses it.
     */
    private fun getActiveFilterSet(): SearchFilterSet? = FiltersManager.getInstance().getFiltersSet()

    /**
     * Clears only the filter state; the displayed list changes only after applyCurrentFilters or a
     * similar call.
     */
    fun clearPriceFilter() {
        getActiveFilterSet()?.priceFilter?.clearFilter()
    }

    fun clearStopsFilter() {
        getActiveFilterSet()?.stopsFilter?.clearFilter()
    }

    fun clearAirlinesFilter() {
        getActiveFilterSet()?.airlinesFilter?.clearFilter()
    }

    fun clearAirportsFilter() {
        getActiveFilterSet()?.airportsFilter?.clearFilter()
    }

    fun clearAgenciesFilter() {
        getActiveFilterSet()?.agenciesFilter?.clearFilter()
    }

    /**
     * Does nothing when there is no active filter set or no segment filters.
     */
    fun clearLayoverFilter(segmentIndex: Int) {
        getActiveFilterSet()?.let {
            it.segmentFilters?.get(segmentIndex)?.layoverDurationFilter?.clearFilter()
        }
    }

    fun clearArriveFilter(segmentIndex: Int) {
        getActiveFilterSet()?.let {
            it.segmentFilters?.get(segmentIndex)?.arriveFilter?.clearFilter()
        }
    }

    fun clearDepartFilter(segmentIndex: Int) {
        getActiveFilterSet()?.let {
            it.segmentFilters?.get(segmentIndex)?.departFilter?.clearFilter()
        }
    }

    fun clearDurationFilter(segmentIndex: Int) {
        getActiveFilterSet()?.let {
            it.segmentFilters?.get(segmentIndex)?.durationFilter?.clearFilter()
        }
    }

    /**
     * Looks the key up in the form parameters, falls back to the key itself and then to an empty
     * string; with key "x" and no entry for it, the result is "x".
     */
    fun translate(key: String?): String {
        return getFormParams()?.get(key) ?: key ?: ""
    }

    /**
     * Passes the current filter set and the attach-time snapshot, so the analytics can compare
     * them.
     */
    fun captureFiltersAnalytics() {
        val activeFilterSet = getActiveFilterSet()
        FilterAnalyticsManager.captureFiltersCounterAnalytics(activeFilterSet, filterSetCopy)
    }

    /**
     * Implemented by the caller of attach, and only told about cancellation and errors; results
     * reach it through LiveData.
     */
    interface SearchCallback {
        fun onCancelled()
        fun onError(error: SearchError)
    }
}
