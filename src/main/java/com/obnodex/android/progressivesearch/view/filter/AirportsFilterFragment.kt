/*
 * Shows the airport filter screen with two checkable lists: departure/arrival airports and layover
 * airports, each backed by a list held in the AirportsFilter. A full apply with segments goes
 * through bindAirportLists, which builds a fresh AirportFilterAdapter for each list and routes
 * item clicks to the listener lambda. A plain applyFilters only sets the state of the activity's
 * clear button. Clearing, whether from the toolbar or because the bound filter is inactive, resets
 * the filter in the search view model and then refreshes both lists. listener is lateinit, so it
 * must be assigned before any item click or toolbar clear.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.adapter.filter.AirportFilterAdapter
import com.obnodex.android.progressivesearch.model.filters.AirportsFilter
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.pojo.Airport
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedListView
import com.obnodex.core.Analytics

class AirportsFilterFragment : BaseFilterFragment() {

    companion object {
        fun create() =
            AirportsFilterFragment()
    }

    /**
     * Invoked after every item click and after a toolbar clear; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listener: () -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.fragment_filter_airports, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()
        trackScreen("filter_airports")
    }

    private fun setupToolbar() {
        // The nullable cast lets a detached fragment skip toolbar setup, but an attached activity
        // of another type would throw ClassCastException.
        val activity = this.activity as FlightFilterActivity?
        if (activity != null) {
            activity.configureToolbar(activity.resources.getString(R.string.airports), false)
            activity.setClearButton(R.string.clear_filters, object : View.OnClickListener {
                override fun onClick(v: View) {
                    resetAirportsFilter()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_airports_clear_toolbar_click"
                    )

                    listener()
                }
            })
        }
    }

    override fun applyFiltersWithSegments(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        flightSearchData: FlightSearchData,
    ) {
        bindAirportLists(filterSet.airportsFilter, flightSearchData.airports)
    }

    override fun applyFilters(filterSet: SearchFilterSet) {
        val activity = this.activity as FlightFilterActivity?
        activity?.setClearButtonState(filterSet.airportsFilter.isActive())
    }

    override fun getRootView() = view?.findViewById<LinearLayout>(R.id.rootLayout)

    fun bindAirportLists(
        airportsFilters: AirportsFilter,
        airports: HashMap<String, Airport>?,
    ) {
        val context = this.context
        context?.let {
            // The departure/arrival adapter passes false as its fourth argument, while the layover
            // adapter below omits it and takes the constructor's default.
            val departureArrivalAirportListAdapter = AirportFilterAdapter(
                it,
                airportsFilters.departureArrivalAirportList,
                airports,
                false
            )

            view?.findViewById<CheckedListView>(R.id.depArrAirportsListView)
                ?.adapter = departureArrivalAirportListAdapter

            view?.findViewById<CheckedListView>(R.id.depArrAirportsListView)
                ?.onItemClickListener = object :
                CheckedListView.OnItemClickListener {
                override fun onItemClick() {
                    listener()
                }
            }

            val layoverAirportListAdapter = AirportFilterAdapter(
                it,
                airportsFilters.layoverAirportList,
                airports
            )

            view?.findViewById<CheckedListView>(R.id.layoverAirportsListView)
                ?.adapter = layoverAirportListAdapter

            view?.findViewById<CheckedListView>(R.id.layoverAirportsListView)
                ?.onItemClickListener = object :
                CheckedListView.OnItemClickListener {
                override fun onItemClick() {
                    listener()
                }
            }
        }

        // This check runs even when context was null and no adapters were set. An inactive filter
        // is cleared in the view model, and both lists are refreshed so no checks remain from an
        // earlier bind.
        if (!airportsFilters.isActive()) {
            resetAirportsFilter()
        }
    }

    fun resetAirportsFilter() {
        // The filter state is cleared before both list views refresh; if the view model or view is
        // missing, that step is skipped.
        getSearchViewModel()?.clearAirportsFilter()

        view?.findViewById<CheckedListView>(R.id.depArrAirportsListView)?.refresh()
        view?.findViewById<CheckedListView>(R.id.layoverAirportsListView)?.refresh()
    }

}
