/*
 * Compares a newly applied filter set with the previous one and logs an Analytics event for each
 * active filter the user changed. Whole-trip filters (stops, price, airports, airlines, agencies)
 * are checked first. Then each segment filter is matched to the previous segment stored under the
 * same key. Segment events are gathered in a set, so each event name is logged at most once per
 * call. With no previous set every active filter is logged, and with a null current set nothing is
 * logged.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.core.Analytics

/**
 * [Object] containing internal functions and properties to process
 * filter comparison and display user interaction corresponding events to the Analytics module
 */
object FilterAnalyticsManager {

    /**
     * Check up all filters taking part in the comparing and capture as an event in Analytics
     * */
    fun captureFiltersCounterAnalytics(current: SearchFilterSet?, previous: SearchFilterSet?) {
        current?.let { currentFilter ->
            //overall Filters impact
            if (currentFilter.stopsFilter.isActive()) {
                val currentValue = currentFilter.stopsFilter.currentMaxValue
                // Stops is logged when there is no previous set or when the selected maximum
                // differs; an active value that has not changed is not logged again.
                if (previous != null) {
                    if (previous.stopsFilter == null || currentValue != previous.stopsFilter.currentMaxValue) {
                        captureStopsCounterEvent(currentFilter.stopsFilter.currentMaxValue)
                    }
                } else {
                    captureStopsCounterEvent(currentFilter.stopsFilter.currentMaxValue)
                }
            }
            // Price follows the same rule as stops but logs a plain counter event instead of a
            // stops label.
            if (currentFilter.priceFilter.isActive()) {
                val currentValue = currentFilter.priceFilter.currentMaxValue
                if (previous != null) {
                    if (previous.priceFilter == null || currentValue != previous.priceFilter.currentMaxValue) {
                        setCounterEvent("filter_price")
                    }
                } else {
                    setCounterEvent("filter_price")
                }
            }
            // The helper is only reached while the filter is active, so clearing a filter back to
            // all-checked logs nothing.
            if (currentFilter.airportsFilter.isActive() && hasUserChangedAirports(currentFilter.airportsFilter, previous?.airportsFilter)) {
                setCounterEvent("filter_airports")
            }
            if (currentFilter.airlinesFilter.isActive() && hasUserChangedAirlines(currentFilter.airlinesFilter, previous?.airlinesFilter)) {
                setCounterEvent("filter_airlines")
            }
            if (currentFilter.agenciesFilter.isActive() && hasUserChangedAgencies(currentFilter.agenciesFilter, previous?.agenciesFilter)) {
                setCounterEvent("filter_agencies")
            }

            //segments Filters impact
            val segmentsSet = HashSet<String>()
            currentFilter.segmentFilters.forEach { current ->
                val segmentCurrent = current.value
                val segmentPrevious = previous?.segmentFilters?.get(current.key)
                // Segments that are inactive or equal to their previous counterpart are skipped. A
                // key missing from the previous set gives null, so every active sub-filter of that
                // segment is reported.
                if (segmentCurrent.isActive() && segmentCurrent != segmentPrevious) {
                    if (segmentCurrent.durationFilter.isActive()) {
                        val durationCurrentValue = segmentCurrent.durationFilter.currentMaxValue
                        if (segmentPrevious != null) {
                            if (segmentPrevious.durationFilter == null || durationCurrentValue != segmentPrevious.durationFilter.currentMaxValue) {
                                segmentsSet.add("filter_segment_duration")
                            }
                        } else {
                            segmentsSet.add("filter_segment_duration")
                        }
                    }
                    // The time filters compare whole ArriveDepartFilter objects, so toggling any
                    // range on or off counts as a change.
                    if (segmentCurrent.departFilter.isActive() && segmentCurrent.departFilter != segmentPrevious?.departFilter) {
                        segmentsSet.add("filter_segment_depart")
                    }
                    if (segmentCurrent.arriveFilter.isActive() && segmentCurrent.arriveFilter != segmentPrevious?.arriveFilter) {
                        segmentsSet.add("filter_segment_arrive")
                    }
                    if (segmentCurrent.layoverDurationFilter.isActive()) {
                        val layoverDurationCurrent = segmentCurrent.layoverDurationFilter.currentMaxValue
                        if (segmentPrevious != null) {
                            // This has the same outcome as the duration check: the event is logged
                            // unless the previous layover maximum is present and equal.
                            if (!(segmentPrevious.layoverDurationFilter != null && layoverDurationCurrent == segmentPrevious.layoverDurationFilter.currentMaxValue)) {
                                segmentsSet.add("filter_segment_layover")
                            }
                        } else {
                            segmentsSet.add("filter_segment_layover")
                        }
                    }
                }
            }
            segmentsSet.forEach {
                setCounterEvent(it)
            }
        }
    }

    private fun setCounterEvent(event: String) {
        Analytics.getInstance().logCountersSelected(event)
    }

    private fun captureStopsCounterEvent(stopsValue: Int) {
        // Maps the maximum stop count to a label: 0 gives direct, 1 gives one_stop, and 2 or more
        // gives any.
        val stops = when (stopsValue) {
            0 -> "direct"
            1 -> "one_stop"
            else -> "any"
        }
        Analytics.getInstance().logSelectContent("filter_stops_counter", stops)
    }

    private fun hasUserChangedAirports(current: AirportsFilter, previous: AirportsFilter?): Boolean {
        // Identical filters return false at once. Otherwise the previous check states are indexed
        // by IATA code, using an empty map when there is no previous filter. The first current
        // item whose code is missing there, or whose state differs, returns true.
        if (current == previous) {
            return false
        }

        val departureItems = previous?.departureArrivalAirportList?.map {
            it.iata to it.isChecked
        }?.toMap() ?: HashMap()
        val layoverItems = previous?.layoverAirportList?.map {
            it.iata to it.isChecked
        }?.toMap() ?: HashMap()

        current.departureArrivalAirportList.forEach {
            val status = departureItems[it.iata]
            if (status == null && !it.isChecked) {
                return true
            }
            // A code missing from the previous map also lands here, since null never equals a
            // Boolean; e.g. previous JFK checked and current JFK unchecked gives true.
            if (status != it.isChecked) {
                return true
            }
        }

        current.layoverAirportList.forEach {
            val status = layoverItems[it.iata]
            if (status == null && !it.isChecked) {
                return true
            }
            if (status != it.isChecked) {
                return true
            }
        }

        // Items that exist only in the previous lists are never visited, so their removal alone is
        // not reported.
        return false
    }

    private fun hasUserChangedAirlines(current: AirlinesFilter, previous: AirlinesFilter?): Boolean {
        // Uses the same scheme as hasUserChangedAirports, keyed by airline.
        if (current == previous) {
            return false
        }

        val airlineItems = previous?.airlineList?.map { it.airline to it.isChecked }?.toMap() ?: HashMap()
        current.airlineList.forEach {
            val status = airlineItems[it.airline]
            if (status == null && !it.isChecked) {
                return true
            }
            if (status != it.isChecked) {
                return true
            }
        }
        return false
    }

    private fun hasUserChangedAgencies(current: AgenciesFilter, previous: AgenciesFilter?): Boolean {
        // Uses the same scheme again, keyed by agency id.
        if (current == previous) {
            return false
        }

        val agenciaItems = previous?.agenciesList?.map { it.id to it.isChecked }?.toMap() ?: HashMap()
        current.agenciesList.forEach {
            val status = agenciaItems[it.id]
            if (status == null && !it.isChecked) {
                return true
            }
            if (status != it.isChecked) {
                return true
            }
        }
        return false
    }
}
