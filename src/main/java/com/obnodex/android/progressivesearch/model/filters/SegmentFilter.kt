/*
 * Filters one segment's flights by departure time, arrival time, total duration and total layover.
 * initMinMaxValues widens the duration and layover bounds from each segment it sees. The
 * isSuitedBy checks then test a segment's flights and pass whenever their filter is inactive or
 * the data they need is null. Times of day are compared as minutes after midnight, and durations
 * as summed minutes.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.model.pojo.Flight
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class SegmentFilter() {

    var departFilter = ArriveDepartFilter()
    var arriveFilter = ArriveDepartFilter()
    var durationFilter = BaseNumericFilter()
    var layoverDurationFilter = BaseNumericFilter()

    constructor(segmentFilter: SegmentFilter) : this() {
        departFilter = ArriveDepartFilter(segmentFilter.departFilter)
        arriveFilter = ArriveDepartFilter(segmentFilter.arriveFilter)
        durationFilter = BaseNumericFilter(segmentFilter.durationFilter)
        layoverDurationFilter =
            BaseNumericFilter(segmentFilter.layoverDurationFilter)
    }

    fun isActive(): Boolean {
        return (departFilter.isActive() ||
            arriveFilter.isActive() ||
            durationFilter.isActive() ||
            layoverDurationFilter.isActive())
    }

    /**
     * Takes the first flight's local departure timestamp in seconds, reads it in UTC so the local
     * wall-clock time is not shifted again, and compares minutes after midnight. For example, a
     * timestamp of 5400 reads as 01:30, which gives 90. A null timestamp passes.
     */
    fun isSuitedByTakeoffTime(flights: List<Flight?>?): Boolean {
        if (departFilter.isActive()) {
            val calendar = Calendar.getInstance()
            flights?.get(0)?.localDepartureTimestamp?.toLong()?.let {
                calendar.timeInMillis = it * 1000
                calendar.timeZone = TimeZone.getTimeZone("UTC")
                val time = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60

                return departFilter.isActual(time.toLong())
            }
        }

        return true
    }

    /**
     * Same as isSuitedByTakeoffTime, but uses the last flight's local arrival timestamp.
     */
    fun isSuitedByLandingTime(flights: List<Flight?>?): Boolean {
        if (arriveFilter.isActive()) {
            val calendar = Calendar.getInstance()
            flights?.last()?.localArrivalTimestamp?.toLong()?.let {
                calendar.timeInMillis = it * 1000
                calendar.timeZone = TimeZone.getTimeZone("UTC")
                val time = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60

                return arriveFilter.isActual(time.toLong())
            }
        }

        return true
    }

    /**
     * Sums the delay of the non-null flights and checks the total against layoverDurationFilter. A
     * null list passes.
     */
    fun isSuitedByStopOverDelay(flights: List<Flight?>?): Boolean {
        if (flights != null) {
            if (layoverDurationFilter.isActive()) {
                return layoverDurationFilter.isActual(getTotalDelay(flights.filterNotNull()).toLong())
            }
        }

        return true
    }

    private fun getTotalDelay(flights: List<Flight>): Int {
        var delay = 0

        for (flight in flights) {
            delay += flight.delay ?: 0
        }

        return delay
    }

    /**
     * Duration counts both flight time and delay: flights of 120+45 and 90+0 minutes give 255. A
     * null list passes.
     */
    fun isSuitedByDuration(flights: List<Flight?>?): Boolean {
        if (!durationFilter.isActive()) {
            return true
        }

        val flightDurationValue =
            flights?.let { calculateDurationInMinutes(it) } ?: return true

        return durationFilter.isActual(flightDurationValue.toLong())
    }

    /**
     * A null flight, or a null duration or delay, counts as zero.
     */
    private fun calculateDurationInMinutes(flights: List<Flight?>): Int {
        var duration = 0

        for (flight in flights) {
            duration += (flight?.duration ?: 0) + (flight?.delay ?: 0)
        }

        return duration
    }

    fun clearFilter() {
        durationFilter.clearFilter()
        layoverDurationFilter.clearFilter()
        departFilter.clearFilter()
        arriveFilter.clearFilter()
    }

    /**
     * Uses the same sums as the checks, so the bounds match the values that are tested later.
     * Bounds only grow, so after several segments they span the smallest and largest totals. A
     * null list changes nothing.
     */
    fun initMinMaxValues(flights: List<Flight?>?) {
        flights?.filterNotNull()?.run {
            val flightDurationValue =
                calculateDurationInMinutes(this)

            durationFilter.maxValue =
                max(durationFilter.maxValue, flightDurationValue)
            durationFilter.minValue =
                min(durationFilter.minValue, flightDurationValue)

            val flightLayoverValue =
                getTotalDelay(this)

            layoverDurationFilter.maxValue =
                max(layoverDurationFilter.maxValue, flightLayoverValue)
            layoverDurationFilter.minValue =
                min(layoverDurationFilter.minValue, flightLayoverValue)

            // Runs after each segment's values have been applied to the bounds.
            clearIfNotModified()
        }
    }

    fun clearIfNotModified() {
        departFilter.clearIfNotModified()
        arriveFilter.clearIfNotModified()
        durationFilter.clearIfNotModified()
        layoverDurationFilter.clearIfNotModified()
    }

    /**
     * Compares all four sub-filters, matching the fields combined in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SegmentFilter) return false

        if (departFilter != other.departFilter) return false
        if (arriveFilter != other.arriveFilter) return false
        if (durationFilter != other.durationFilter) return false
        if (layoverDurationFilter != other.layoverDurationFilter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = departFilter.hashCode()
        result = 31 * result + arriveFilter.hashCode()
        result = 31 * result + durationFilter.hashCode()
        result = 31 * result + layoverDurationFilter.hashCode()
        return result
    }
}
