/*
 * Base for filter fragments hosted by FlightFilterActivity. Once the activity is created, it
 * subscribes to the host's FlightSearchViewModel and forwards filter data to the subclass. A
 * filter-data change calls applyFiltersWithSegments once the filter set, the segments and the
 * search params are all present. A proposals-list change calls applyFilters with the current
 * filter set. It also pads the root view's bottom to the measured height of the filter button.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.viewmodel.FlightSearchViewModel
import com.obnodex.core.Analytics

abstract class BaseFilterFragment : BaseFragment() {
    abstract fun getRootView(): View?

    fun getSearchViewModel(): FlightSearchViewModel? {
        // Returns null when the fragment has no activity; a host of another type makes the cast
        // throw.
        val activity = activity as FlightFilterActivity?
        val viewModel = activity?.flightSearchViewModel
        return viewModel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // viewLifecycleOwner exists by this point, so the observers are tied to the view and stop
        // when it is destroyed.
        observeFilters()
        observeViewPadding()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun trackScreen(screenName: String) {
        Analytics.getInstance().setCurrentScreen(activity, screenName, javaClass.simpleName)
    }

    private fun observeFilters() {
        getSearchViewModel()
            ?.filterData
            ?.observe(viewLifecycleOwner, object : Observer<FilterData?> {
                override fun onChanged(filterData: FilterData?) {
                    val filtersSet: SearchFilterSet? = filterData?.filtersSet
                    val segments = filterData?.segments

                    // The search params are read from proposalsData's current value rather than
                    // from the emitted item, so a filter update that arrives before any proposals
                    // data is dropped.
                    val searchParams =
                        getSearchViewModel()?.proposalsData?.value?.flightSearchData

                    // If any of the three values is null, the update is skipped, and this observer
                    // does not retry it later.
                    if (segments != null && filtersSet != null && searchParams != null) {
                        applyFiltersWithSegments(filtersSet, segments, searchParams)
                    }
                }
            })

        getSearchViewModel()
            ?.proposalsList
            ?.observe(viewLifecycleOwner, object : Observer<List<Proposal>?> {
                override fun onChanged(proposals: List<Proposal>?) {
                    // The emitted proposals are ignored. The latest filter set is read again and
                    // passed on, or skipped when there is none yet.
                    getSearchViewModel()?.filterData?.value?.filtersSet?.let {
                        applyFilters(it)
                    }
                }
            })
    }

    abstract fun applyFilters(filterSet: SearchFilterSet)

    abstract fun applyFiltersWithSegments(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        flightSearchData: FlightSearchData,
    )

    private fun observeViewPadding() {
        val activity = activity as FlightFilterActivity?

        activity?.measureFilterButton { height ->
            getRootView()?.let {
                // Only the bottom padding changes, to the reported height; the other sides keep
                // their values, and a null root view is left unpadded.
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    height,
                )
            }
        }
    }
}
