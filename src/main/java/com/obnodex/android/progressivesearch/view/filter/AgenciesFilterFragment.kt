/*
 * Filter screen for booking agencies inside FlightFilterActivity. Once the activity is created, it
 * sets the host toolbar title and a clear button. The base class's observers then call back here:
 * filter-data updates rebind the agencies list, and proposal updates set the state of the clear
 * button. Clearing goes through the shared FlightSearchViewModel and then refreshes the list view.
 * listener is called after a clear and after each item click.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.adapter.filter.AgencyFilterAdapter
import com.obnodex.android.progressivesearch.model.filters.AgenciesFilter
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedListView
import com.obnodex.core.Analytics

class AgenciesFilterFragment : BaseFilterFragment() {

    /**
     * Must be assigned before the user can tap anything, because both the clear button and item
     * clicks invoke it, and an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var listener: () -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_filter_agencies, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // super starts the base class's filter observers and root padding before the toolbar is
        // set up.
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()
        trackScreen("filter_agencies")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The base class pads this view at the bottom to the filter button's height; it returns null
     * once the view is gone.
     */
    override fun getRootView(): View? = view?.findViewById(R.id.rootLayout) as LinearLayout?

    private fun setupToolbar() = (activity as FlightFilterActivity?)?.let {
        it.configureToolbar(it.resources.getString(R.string.filter_booking_agencies), false)
        it.setClearButton(
            R.string.clear_filters,
            View.OnClickListener { view ->
                resetAgenciesFilter()
                Analytics.getInstance().logSelectContentButton("filter_agencies_clear_toolbar_click")
                // Runs after the view model clear and the list refresh, so the listener is
                // notified only once the clear has been done.
                listener()
            },
        )
    }

    /**
     * Called on every proposals-list change; only the clear button's state follows whether the
     * agencies filter is active.
     */
    override fun applyFilters(filterSet: SearchFilterSet) {
        (activity as FlightFilterActivity?)?.setClearButtonState(
            filterSet.agenciesFilter.isActive(),
        )
    }

    override fun applyFiltersWithSegments(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        flightSearchData: FlightSearchData,
    ) {
        // Rebinds the whole list on each filter-data update.
        bindAgenciesFilter(filterSet.agenciesFilter)
    }

    fun resetAgenciesFilter() {
        // Clears through the view model first, then asks the list view to refresh.
        getSearchViewModel()?.clearAgenciesFilter()
        view?.findViewById<CheckedListView>(R.id.agenciesFilterView)?.refresh()
    }

    fun bindAgenciesFilter(agenciesFilter: AgenciesFilter) {
        context?.let {
            // A new adapter over agenciesList is built on every bind; without a context nothing is
            // bound, though the reset below still runs.
            val agenciesAdapter = AgencyFilterAdapter(it, agenciesFilter.agenciesList)
            view?.findViewById<CheckedListView>(R.id.agenciesFilterView)?.adapter =
                agenciesAdapter
            view?.findViewById<CheckedListView>(R.id.agenciesFilterView)
                ?.onItemClickListener =
                    object : CheckedListView.OnItemClickListener {
                        override fun onItemClick() {
                            listener()
                        }
                    }
        }

        // An inactive filter is reset, which clears it in the view model and refreshes the list.
        if (!agenciesFilter.isActive()) {
            resetAgenciesFilter()
        }
    }

    companion object {

        fun create(): AgenciesFilterFragment = AgenciesFilterFragment()
    }
}
