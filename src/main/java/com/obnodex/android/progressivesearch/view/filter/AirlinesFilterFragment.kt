/*
 * Airline filter screen hosted by FlightFilterActivity. When the activity is created, it gives the
 * toolbar the airlines title and a clear button. Filter-data updates from the base class's
 * observers rebind the airline list, and proposal updates set the clear button's state from
 * whether the airline filter is active. A clear goes through the shared FlightSearchViewModel and
 * refreshes the list, and listener runs after clears and after item clicks.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.adapter.filter.AirlineFilterAdapter
import com.obnodex.android.progressivesearch.model.filters.AirlinesFilter
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedListView
import com.obnodex.core.Analytics

class AirlinesFilterFragment : BaseFilterFragment() {

    /**
     * Assign this before the view is interactive: it is invoked on clear and on every item click,
     * and reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var listener: () -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_filter_airlines, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The base class's observers and padding setup run inside super, ahead of the toolbar
        // setup.
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()
        trackScreen("filter_airlines")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Gives the base class the view whose bottom padding tracks the filter button height; it is
     * null when there is no view.
     */
    override fun getRootView(): View? = view?.findViewById(R.id.rootLayout) as LinearLayout?

    private fun setupToolbar() = (activity as FlightFilterActivity?)?.let {
        it.configureToolbar(it.resources.getString(R.string.airlines), false)
        it.setClearButton(
            R.string.clear_filters,
            View.OnClickListener { view ->
                resetAirlinesFilter()
                Analytics.getInstance().logSelectContentButton("filter_airlines_clear_toolbar_click")
                // Called last, after the view model clear and the list refresh.
                listener()
            },
        )
    }

    /**
     * Runs on each proposals-list change and only sets the clear button's state from
     * airlinesFilter.isActive().
     */
    override fun applyFilters(filterSet: SearchFilterSet) {
        (activity as FlightFilterActivity?)?.setClearButtonState(
            filterSet.airlinesFilter.isActive(),
        )
    }

    override fun applyFiltersWithSegments(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        flightSearchData: FlightSearchData,
    ) {
        // Each filter-data update rebinds the full airline list.
        bindAirlinesFilter(filterSet.airlinesFilter)
    }

    fun resetAirlinesFilter() {
        // Clears the view model's airline filter first, then refreshes the list view.
        getSearchViewModel()?.clearAirlinesFilter()
        view?.findViewById<CheckedListView>(R.id.airlinesListView)?.refresh()
    }

    fun bindAirlinesFilter(airlinesFilter: AirlinesFilter) {
        context?.let {
            // Each bind builds a fresh adapter over airlineList; with no context nothing is bound,
            // but the reset check below still runs.
            val airlinesAdapter = AirlineFilterAdapter(it, airlinesFilter.airlineList)
            view?.findViewById<CheckedListView>(R.id.airlinesListView)?.adapter =
                airlinesAdapter
            view?.findViewById<CheckedListView>(R.id.airlinesListView)
                ?.onItemClickListener =
                    object : CheckedListView.OnItemClickListener {
                        override fun onItemClick() {
                            listener()
                        }
                    }
        }

        // An inactive filter triggers a reset: it is cleared in the view model and the list is
        // refreshed.
        if (!airlinesFilter.isActive()) {
            resetAirlinesFilter()
        }
    }

    companion object {

        fun create(): AirlinesFilterFragment = AirlinesFilterFragment()
    }
}
