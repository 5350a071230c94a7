/*
 * Shows and edits the filters for one flight segment: total duration, departure time, arrival time
 * and layover duration. The segment index comes from the fragment arguments. The host screen
 * passes the filter set and segment list to applyFiltersWithSegments, which binds each control to
 * its filter object and sets up the toolbar. User edits write straight into those filter objects,
 * mark them modified and call listener. The reset helpers clear the matching filter in the search
 * view model and reset the control. listener must be assigned before any control change or toolbar
 * clear fires, otherwise the lateinit access throws.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.model.filters.ArriveDepartFilter
import com.obnodex.android.progressivesearch.model.filters.BaseNumericFilter
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.filters.SegmentFilter
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.view.customviews.filters.ArriveDepartView
import com.obnodex.android.progressivesearch.view.customviews.filters.BaseRangeBarView
import com.obnodex.core.Analytics

class SegmentFilterFragment : BaseFilterFragment() {

    // Notified whenever a filter of this segment changes
    lateinit var listener: () -> Unit

    /**
     * Index used for both the segment list and segmentFilters; it stays null when the fragment has
     * no arguments, and then every apply and reset method does nothing.
     */
    private var segmentId: Int? = null

    companion object {
        private const val SEGMENT_ID = "arg_segment_id"

        /**
         * The index goes into the arguments bundle rather than a constructor parameter, so it is
         * restored when the system recreates the fragment.
         */
        fun newInstance(segmentId: Int): SegmentFilterFragment {
            val fragment = SegmentFilterFragment()
            val args = Bundle()
            args.putInt(SEGMENT_ID, segmentId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it selects the
            // first segment.
            segmentId = it.getInt(SEGMENT_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_segments, container, false)
    }

    override fun onResume() {
        super.onResume()
        trackScreen("filter_segment")
    }

    override fun applyFiltersWithSegments(filterSet: SearchFilterSet, segments: List<Segment>, flightSearchData: FlightSearchData) {
        // segments must hold at least segmentId + 1 entries, otherwise the indexing below throws.
        segmentId?.let { segmentId ->
            val segment = segments[segmentId]
            // If segmentFilters has no entry for this index, nothing is bound and the toolbar is
            // left as it was.
            filterSet.segmentFilters[segmentId]?.let { filter ->
                bindSegment(segment, filter)
                setupToolbar(segment)
            }
        }
    }

    /**
     * Only refreshes the clear button, enabling it when this segment's filter reports itself
     * active.
     */
    override fun applyFilters(filterSet: SearchFilterSet) {
        segmentId?.let { segmentId ->
            filterSet.segmentFilters[segmentId]?.let { filter ->
                (activity as FlightFilterActivity?)?.setClearButtonState(filter.isActive())
            }
        }
    }

    override fun getRootView(): View? {
        return view?.findViewById<LinearLayout>(ViewIds.rootLayout)
    }

    private fun setupToolbar(segment: Segment) {
        (activity as FlightFilterActivity?)?.let {
            // The title is the translated origin and destination joined by " - ", and the false
            // argument is passed through to configureToolbar.
            it.configureToolbar("${getSearchViewModel()?.translate(segment.originalOrigin)} - ${getSearchViewModel()?.translate(segment.originalDestination)}", false)
            // Clearing resets all four filters, logs the tap, then calls listener so the owner can
            // react to the cleared state.
            it.setClearButton(R.string.clear_filters) {
                resetSegmentFilters()
                Analytics.getInstance().logSelectContentButton("filter_segment_clear_toolbar_click")
                listener()
            }
        }
    }

    /**
     * Each bind call looks up its own control in the fragment view, so calling this before the
     * view exists binds nothing.
     */
    fun bindSegment(segment: Segment, segmentFilter: SegmentFilter) {
        bindDuration(segmentFilter.durationFilter)
        bindDepartFilter(segmentFilter.departFilter, segment)
        bindArriveFilter(segmentFilter.arriveFilter, segment)
        bindLayoverDuration(segmentFilter.layoverDurationFilter)
    }

    private fun bindLayoverDuration(layoverDurationFilter: BaseNumericFilter) {
        //Layover Duration
        view?.findViewById<BaseRangeBarView>(ViewIds.layoverDurationView)?.setRange(
            layoverDurationFilter.minValue,
            layoverDurationFilter.maxValue,
            layoverDurationFilter.currentMaxValue,
            object : BaseRangeBarView.OnValueChangeListener {
                // value is the new upper bound chosen on the layover bar.
                override fun onValueChanged(value: Int) {
                    layoverDurationFilter.currentMaxValue = value
                    // Marking the filter modified stops the next rebind from wiping the user's
                    // choice.
                    layoverDurationFilter.isModified = true
                    listener()
                }
            })
        view?.findViewById<BaseRangeBarView>(ViewIds.layoverDurationView)?.isEnabled = layoverDurationFilter.isEnabled()
        // An untouched filter is reset on every bind, so it always shows the full default range
        // for the current data.
        if(!layoverDurationFilter.isModified) resetLayoverDuration()
    }

    private fun bindArriveFilter(arriveFilter: ArriveDepartFilter, segment: Segment) {
        //Arrive in
        view?.findViewById<ArriveDepartView>(ViewIds.arriveFilterView)?.bind(arriveFilter) { timeRanges ->
            arriveFilter.timeRanges = timeRanges.toMutableMap()
            // toMutableMap gives the filter its own map, so later changes to the map passed in by
            // the view do not reach it.
            arriveFilter.isModified = true
            listener()
        }
        // The arrival label names the translated destination, while the departure label below
        // names the origin.
        val arriveDepartFrom = resources.getString(R.string.filter_arrive_in, getSearchViewModel()?.translate(segment.originalDestination))
        view?.findViewById<ArriveDepartView>(ViewIds.arriveFilterView)?.setLabel(arriveDepartFrom)
        if(!arriveFilter.isModified) resetArriveFilter()
    }

    private fun bindDepartFilter(departFilter: ArriveDepartFilter, segment: Segment) {
        //Depart From
        view?.findViewById<ArriveDepartView>(ViewIds.departFilterView)?.bind(departFilter) { timeRanges ->
            departFilter.timeRanges = timeRanges.toMutableMap()
            departFilter.isModified = true
            listener()
        }
        val arriveDepartFrom = resources.getString(R.string.filter_depart_from, getSearchViewModel()?.translate(segment.originalOrigin))
        view?.findViewById<ArriveDepartView>(ViewIds.departFilterView)?.setLabel(arriveDepartFrom)
        // Same rule as the other binds: the departure selection is reset unless the user changed
        // it.
        if(!departFilter.isModified) resetDepartFilter()
    }

    private fun bindDuration(durationFilter: BaseNumericFilter) {
        // Duration
        view?.findViewById<BaseRangeBarView>(ViewIds.durationView)?.setRange(
            durationFilter.minValue,
            durationFilter.maxValue,
            durationFilter.currentMaxValue,
            object : BaseRangeBarView.OnValueChangeListener {
                override fun onValueChanged(value: Int) {
                    durationFilter.currentMaxValue = value
                    durationFilter.isModified = true
                    listener()
                }
            })
        view?.findViewById<BaseRangeBarView>(ViewIds.durationView)?.isEnabled = durationFilter.isEnabled()
        // The duration bar is enabled or disabled from durationFilter.isEnabled() before any reset
        // runs.
        if(!durationFilter.isModified) resetDuration()
    }

    /**
     * Public so callers outside the toolbar can also clear every filter of this segment; it does
     * not call listener itself.
     */
    fun resetSegmentFilters() {
        resetDuration()
        resetDepartFilter()
        resetArriveFilter()
        resetLayoverDuration()
    }

    private fun resetLayoverDuration() {
        segmentId?.let {
            // The stored filter is cleared through the view model first, then the bar's selection
            // is reset to match.
            getSearchViewModel()?.clearLayoverFilter(it)
            view?.findViewById<BaseRangeBarView>(ViewIds.layoverDurationView)?.resetSelection()
        }
    }

    private fun resetArriveFilter() {
        segmentId?.let {
            getSearchViewModel()?.clearArriveFilter(it)
            // checkAll selects every time range, which is the unfiltered state of this control.
            view?.findViewById<ArriveDepartView>(ViewIds.arriveFilterView)?.checkAll()
        }
    }

    private fun resetDepartFilter() {
        segmentId?.let {
            getSearchViewModel()?.clearDepartFilter(it)
            view?.findViewById<ArriveDepartView>(ViewIds.departFilterView)?.checkAll()
        }
    }

    private fun resetDuration() {
        segmentId?.let {
            getSearchViewModel()?.clearDurationFilter(it)
            view?.findViewById<BaseRangeBarView>(ViewIds.durationView)?.resetSelection()
        }
    }
}
