/*
 * Builds the main filter screen: a stops selector, a price range, one row per flight segment and
 * entry rows for airlines, airports and agencies. Tapping an entry row asks HomeFilterListener to
 * open that sub-screen, and the row's button clears that filter in the view model. Stops and price
 * changes are written straight into the filter objects before listener.onFiltersChanged is called.
 * applyFiltersWithSegments rebuilds everything, including the segment rows kept in segmentViews,
 * while applyFilters only updates clear-button visibility. The scroll offset is saved in
 * onDestroyView and restored once after the next full bind.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.model.filters.BaseNumericFilter
import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet
import com.obnodex.android.progressivesearch.model.filters.SegmentFilter
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Segment
import com.obnodex.android.progressivesearch.view.FlightFilterActivity
import com.obnodex.android.progressivesearch.view.customviews.filters.BaseRangeBarView
import com.obnodex.android.progressivesearch.view.customviews.filters.BorderedItemView
import com.obnodex.android.progressivesearch.view.customviews.filters.PriceView
import com.obnodex.android.progressivesearch.view.customviews.filters.StopsView
import com.obnodex.core.Analytics

class HomeFilterFragment : BaseFilterFragment() {

    companion object {
        fun create() = HomeFilterFragment()
    }

    /**
     * Implemented by the host; the click handlers here only call it and log analytics, so any
     * navigation or re-filtering happens in the implementation.
     */
    interface HomeFilterListener {
        fun onFiltersChanged()
        fun onSegmentClick(segmentIndex: Int)
        fun onAirportsClick()
        fun onAgenciesClick()
        fun onAirlinesClick()
    }

    /**
     * lateinit, so the host must set it before any tap, stop selection or price change.
     */
    lateinit var listener: HomeFilterListener

    /**
     * The scroll view's vertical offset, saved in onDestroyView and consumed once by
     * restoreScrollPosition; 0 means there is nothing to restore.
     */
    private var scrollPosition = 0

    /**
     * Holds the segment rows from the last bindSegmentFilters, each tagged with its segment index,
     * so updateSegmentStates can change their buttons without rebuilding them.
     */
    private val segmentViews = ArrayList<BorderedItemView>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.fragment_filter_home, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        // Both setup calls use findViewById, so the fragment's view must already exist at this
        // point.
        setupFilterItems()
    }

    override fun onStart() {
        super.onStart()
        trackScreen("filter_home")
    }

    private fun setupToolbar() {
        val activity = this.activity as FlightFilterActivity?
        activity?.
        apply {
            configureToolbar(resources.getString(R.string.menu_filters), true)
            setClearButton(R.string.clear_all, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clears every filter before filtering again, so the count shows all results.
                    (this@HomeFilterFragment.activity as FlightFilterActivity?)?.flightSearchViewModel
                        ?.clearAllFilters {
                            // The stops and price views are reset only inside the callback given
                            // to clearAllFilters; if the activity or its view model is null,
                            // nothing is cleared or reset.
                            resetStopsAndPriceFilters()

                            Analytics.getInstance().logSelectContentButton(
                                "filter_clear_all_toolbar_click"
                            )
                        }
                }
            })
        }
    }

    private fun setupFilterItems() {
        view?.findViewById<BorderedItemView>(R.id.airlines)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onAirlinesClick()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_airlines_click"
                    )
                }
            })

        // A tap on the row opens the sub-screen, while the row's separate button clears that
        // filter in the view model and then asks the listener to filter again.
        view?.findViewById<BorderedItemView>(R.id.airlines)
            ?.setButtonListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getSearchViewModel()?.clearAirlinesFilter()
                    listener.onFiltersChanged()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_airlines_clear_click"
                    )
                }
            })

        view?.findViewById<BorderedItemView>(R.id.airports)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onAirportsClick()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_airports_click"
                    )
                }
            })

        view?.findViewById<BorderedItemView>(R.id.airports)
            ?.setButtonListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getSearchViewModel()?.clearAirportsFilter()
                    listener.onFiltersChanged()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_airports_clear_click"
                    )
                }
            })

        view?.findViewById<BorderedItemView>(R.id.agencies)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onAgenciesClick()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_agencies_click"
                    )
                }
            })

        view?.findViewById<BorderedItemView>(R.id.agencies)
            ?.setButtonListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getSearchViewModel()?.clearAgenciesFilter()
                    listener.onFiltersChanged()

                    Analytics.getInstance().logSelectContentButton(
                        "filter_agencies_clear_click"
                    )
                }
            })
    }

    override fun applyFiltersWithSegments(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        flightSearchData: FlightSearchData,
    ) {
        // Binding runs first because it rebuilds the segment rows, so updateItemStates then sets
        // the buttons on the new rows rather than on removed ones.
        bindFilterSet(filterSet, segments, flightSearchData.currencyRates)
        updateItemStates(filterSet)

        restoreScrollPosition()
    }

    private fun restoreScrollPosition() {
        // The saved offset is read and zeroed, so a later bind without a new view does not scroll
        // again; for example, a saved 640 scrolls to y=640 once and then becomes 0.
        val scrollTop = scrollPosition
        scrollPosition = 0

        if (scrollTop > 0) {
            // Wait until the segment views are laid out before scrolling back
            view?.findViewById<LinearLayout>(R.id.segmentContainer)?.post {
                view?.findViewById<ScrollView>(R.id.scrollLayout)?.post {
                    view?.findViewById<ScrollView>(R.id.scrollLayout)
                        ?.scrollTo(0, scrollTop)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The offset is saved for the next view; if the view or scroll view is missing, 0 is
        // stored and no restore happens.
        scrollPosition = view?.findViewById<ScrollView>(R.id.scrollLayout)
            ?.scrollY ?: 0
    }

    override fun applyFilters(filterSet: SearchFilterSet) {
        // Only button visibility is updated here. Segment views are not rebuilt, and the toolbar
        // button follows the whole set's isActive, dimmed rather than hidden when inactive.
        updateItemStates(filterSet)

        val activity = this.activity as FlightFilterActivity?
        activity?.setClearButtonState(filterSet.isActive(), invisible = false)
    }

    override fun getRootView() = view?.findViewById<LinearLayout>(R.id.rootLayout)

    fun bindFilterSet(
        filterSet: SearchFilterSet,
        segments: List<Segment>,
        currencyRates: Map<String, Double>?,
    ) {
        bindStopsFilter(filterSet.stopsFilter)
        bindPriceFilter(filterSet.priceFilter, currencyRates)
        bindSegmentFilters(segments, filterSet.segmentFilters)
    }

    private fun bindSegmentFilters(
        segments: List<Segment>,
        segmentFilters: Map<Int, SegmentFilter>,
    ) {
        // Old rows are removed and the list is cleared together, so segmentViews always matches
        // the rows now shown.
        view?.findViewById<LinearLayout>(R.id.segmentContainer)?.removeAllViews()

        segmentViews.clear()

        // The segment index i is the key into segmentFilters. A segment with no entry still gets a
        // row, and its clear button then changes no filter but still calls onFiltersChanged.
        for (i in 0 until segments.size) {
            val segment = segments[i]
            val segmentFilter = segmentFilters[i]
            addSegmentView(i, segment, segmentFilter)
        }
    }

    private fun bindStopsFilter(stopsFilter: BaseNumericFilter) {
        view?.findViewById<StopsView>(R.id.stopsView)
            ?.setupStops(stopsFilter.maxValue, stopsFilter.currentMaxValue,
                object : StopsView.OnStopSelectedListener {
                    override fun onStopSelected(numberOfStops: Int) {
                        // The selection is written straight into the filter object and marked
                        // modified. listener.onFiltersChanged is then the only notification.
                        stopsFilter.currentMaxValue = numberOfStops
                        stopsFilter.isModified = true

                        listener.onFiltersChanged()
                    }
                })

        // An inactive stops filter is cleared in the view model and the view is set back to any
        // stop, overriding the values just passed to setupStops.
        if (!stopsFilter.isActive()) {
            resetStopsFilter()
        }
    }

    private fun bindPriceFilter(priceFilter: BaseNumericFilter, currencyRates: Map<String, Double>?) {
        // An invalid price filter returns before binding, so the price view keeps whatever range,
        // listener and enabled state it had before.
        if (!priceFilter.isValid()) {
            return
        }

        view?.findViewById<PriceView>(R.id.priceView)
            ?.setPriceRange(priceFilter.minValue, priceFilter.maxValue,
                priceFilter.currentMaxValue, currencyRates, object :
                BaseRangeBarView.OnValueChangeListener {
                override fun onValueChanged(value: Int) {
                    priceFilter.currentMaxValue = value

                    priceFilter.isModified = true

                    listener.onFiltersChanged()
                }
            })

        // The enabled state comes from isEnabled, which is checked separately from isValid above.
        view?.findViewById<PriceView>(R.id.priceView)
            ?.isEnabled = priceFilter.isEnabled()

        // Unlike stops, which reset on isActive, price resets on isModified; an unmodified price
        // filter is cleared and its selection reset right after setPriceRange.
        if (!priceFilter.isModified) {
            resetPriceFilter()
        }
    }

    private fun addSegmentView(
        pos: Int,
        segment: Segment,
        segmentFilter: SegmentFilter?,
    ) {
        // Nothing is added while context is null; the anonymous function receives the non-null
        // context.
        this.context?.let(fun(context: Context) {
            val segmentView = BorderedItemView(context)
            // The segment index is stored in the tag, and both click handlers read it back and act
            // only when it is an Int.
            segmentView.tag = pos

            val originText = getSearchViewModel()?.translate(segment.originalOrigin)
            val destinationText = getSearchViewModel()?.translate(segment.originalDestination)
            segmentView.setLabel("$originText - $destinationText")
            segmentView.setButtonText(segmentView.resources.getString(R.string.clear_filters))

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = segmentView.resources
                .getDimension(R.dimen.filter_container_spacing)
                .toInt()
            segmentView.layoutParams = params

            segmentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val index = view.tag

                    if (index is Int) {
                        listener.onSegmentClick(index)

                        Analytics.getInstance().logSelectContentButton(
                            "filter_segment_click"
                        )
                    }
                }
            })

            segmentView.setButtonListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val index = view.tag

                    if (index is Int) {
                        // This clears the segmentFilter captured when the row was built, rather
                        // than looking the filter up again by index.
                        segmentFilter?.clearFilter()

                        listener.onFiltersChanged()

                        Analytics.getInstance().logSelectContentButton(
                            "filter_segment_clear_click"
                        )
                    }
                }
            })

            // clearIfNotModified runs on every bind, and only then does the button's visibility
            // follow isActive; a row with no filter keeps the button's default visibility.
            segmentFilter?.run {
                clearIfNotModified()

                segmentView.setButtonVisible(isActive())
            }

            segmentViews.add(segmentView)

            view?.findViewById<LinearLayout>(R.id.segmentContainer)?.addView(segmentView)
        })
    }

    /**
     * Called by the clear-all callback in setupToolbar after the view model has cleared every
     * filter.
     */
    fun resetStopsAndPriceFilters() {
        resetStopsFilter()
        resetPriceFilter()
    }

    /**
     * The view model's price filter is cleared before the view's selection is reset; either step
     * is skipped when its target is null.
     */
    private fun resetPriceFilter() {
        getSearchViewModel()?.clearPriceFilter()

        view?.findViewById<PriceView>(R.id.priceView)?.resetSelection()
    }

    private fun resetStopsFilter() {
        getSearchViewModel()?.clearStopsFilter()

        view?.findViewById<StopsView>(R.id.stopsView)?.selectAnyStop()
    }

    private fun updateItemStates(filterSet: SearchFilterSet?) {
        // A null filter set leaves every button unchanged.
        filterSet?.run {
            view?.findViewById<BorderedItemView>(R.id.airlines)
                ?.setButtonVisible(filterSet.airlinesFilter.isActive())

            view?.findViewById<BorderedItemView>(R.id.airports)
                ?.setButtonVisible(filterSet.airportsFilter.isActive())

            view?.findViewById<BorderedItemView>(R.id.agencies)
                ?.setButtonVisible(filterSet.agenciesFilter.isActive())

            updateSegmentStates(filterSet.segmentFilters)
        }
    }

    /**
     * Rows whose tag is not an Int, or whose index has no filter, keep their current button
     * visibility.
     */
    private fun updateSegmentStates(segmentFilters: Map<Int, SegmentFilter>) {
        for (segmentView in segmentViews) {
            (segmentView.tag as? Int)?.let {
                val segmentFilter = segmentFilters[it]

                segmentFilter?.let {
                    segmentView.setButtonVisible(segmentFilter.isActive())
                }
            }
        }
    }
}
