/*
 * Connects SearchManager's shared search to a results screen through LiveData. init registers
 * searchCallback, then publishes the manager's current state and response and the stored filter,
 * so observers see existing results before any new event arrives. onCleared unregisters the
 * callback again. The callback and publishCurrentState write with setValue, so they must run on
 * the main thread. A sort change is stored in SearchConfigHolder and reruns the search. A filter
 * change only updates NomadFilterStore and republishes it. Analytics events are built inside
 * requestBundle.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.nomad.model.NomadFilterStore
import com.obnodex.android.nomad.model.SearchConfigHolder
import com.obnodex.android.nomad.model.SearchError2
import com.obnodex.android.nomad.model.SearchListener2
import com.obnodex.android.nomad.model.SearchManager
import com.obnodex.android.nomad.model.SearchState
import com.obnodex.android.nomad.model.pojo.NomadFilterData
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import com.obnodex.android.nomad.view.SortingDialogFragment
import com.obnodex.core.Analytics

class NomadResultsViewModel(application: Application) : BaseSearchViewModel(application) {

    val status = MutableLiveData<SearchState>()
    /**
     * Holds the value passed to onProgress.
     */
    val statusCode = MutableLiveData<Int>()
    val searchResponse = MutableLiveData<NomadSearchResponse>()
    val searchError = MutableLiveData<SearchError2>()
    /**
     * Kept so that search errors reach the screen's listener as well as searchError.
     */
    private var listener: ErrorListener? = null
    val filterData = MutableLiveData<NomadFilterData>()

    /**
     * Paired with onCleared(), which removes the SearchManager listener again.
     */
    override fun init(errorListener: ErrorListener?) {
        this.listener = errorListener
        SearchManager.addListener(searchCallback)

        loadFormData(errorListener)
        publishCurrentState()
        publishFilter()
    }

    fun refreshSearch() {
        SearchManager.search(getApplication())
    }

    /**
     * Uses setValue, so init must be called on the main thread.
     */
    private fun publishCurrentState() {
        status.value = SearchManager.state
        searchResponse.value = SearchManager.response
    }

    override fun onCleared() {
        SearchManager.removeListener(searchCallback)
        super.onCleared()
    }

    fun setSortOption(sortOption: SortingDialogFragment.SortOption) {
        // The sort is stored globally, the search is rerun, and the new results come back through
        // searchCallback.
        SearchConfigHolder.config = sortOption
        refreshSearch()
    }

    fun setFilter(nomadFilterData: NomadFilterData) {
        // Does not start a new search; it only stores the filter and republishes it.
        NomadFilterStore.filterData = nomadFilterData
        publishFilter()
    }

    private fun publishFilter() {
        filterData.postValue(NomadFilterStore.filterData)
    }

    fun getFilter(): NomadFilterData? {
        return NomadFilterStore.getFilterCopy()
    }

    /**
     * Property initializers run at construction, so this object already exists when init registers
     * it.
     */
    private val searchCallback = object : SearchListener2 {
        override fun onStateChanged(nomadSearchStatus: SearchState) {
            status.value = nomadSearchStatus
        }

        override fun onProgress(progress: Int) {
            statusCode.value = progress
        }

        override fun onResults(nomadSearchResponse: NomadSearchResponse) {
            searchResponse.value = nomadSearchResponse
            // Every delivered result logs a list view, including results after a sort change.
            logSearchView()
        }

        override fun onError(nomadSearchError: SearchError2) {
            searchError.value = nomadSearchError
            listener?.onError(nomadSearchError)
        }
    }

    private fun logSearchView() {
        requestBundle { bundle ->
            Analytics.getInstance().logViewItemListWithBundle(bundle)
        }
    }

    fun trackItemSelected(nomadItemData: NomadItemData) {
        requestBundle { bundle ->
            val id = nomadItemData.id
            val name = nomadItemData.nameForAnalytics
            val currency = nomadItemData.currency
            // A missing price or passenger count is sent as 0.
            val price = nomadItemData.price ?: 0
            val passengers = searchFormData.value?.passengers?.passengersCount ?: 0

            Analytics.getInstance().logNomadViewItem(bundle, id, name, currency, price, passengers)
        }

    }

    fun getCurrency(): String? {
        // Null until a response has been published.
        return searchResponse.value?.currency;
    }

}
