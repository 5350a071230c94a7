/*
 * Models a time-of-day filter as four ranges of minutes since midnight, each of which can be
 * switched off. A time passes isActual when it falls inside any range that is still enabled. The
 * filter counts as active once any range is disabled, and clearFilter re-enables every range and
 * resets isModified. The copy constructor gives an independent duplicate whose ranges can be
 * toggled without touching the source.
 */
package com.obnodex.android.progressivesearch.model.filters

class ArriveDepartFilter() {
    constructor(arriveDepartFilter: ArriveDepartFilter) : this() {
        arriveDepartFilter.timeRanges.forEach {
            // Each range is copied, so toggling isEnabled on the copy leaves the source intact;
            // the copied entries replace the four defaults already built at construction.
            timeRanges[it.key] = TimeRange(it.value)
        }
        this.isModified = arriveDepartFilter.isModified
    }

    data class TimeRange(
        val minTime: Long,
        val maxTime: Long,
        var isEnabled: Boolean = true
    ) {
        constructor(timeRange: TimeRange) :
                this(timeRange.minTime, timeRange.maxTime, timeRange.isEnabled)
    }

    var isModified = false

    var timeRanges: MutableMap<TimeTag, TimeRange> = initTimeRanges()

    fun isActive(): Boolean {
        return timeRanges.isNotEmpty() && timeRanges.values.any { !it.isEnabled }
    }

    fun clearFilter() {
        isModified = false
        timeRanges.forEach { it.value.isEnabled = true }
    }

    fun isActual(time: Long): Boolean {
        // Both bounds are inclusive, and when every range is disabled no time passes.
        return timeRanges.values.any { it.isEnabled && time >= it.minTime && time <= it.maxTime }
    }

    fun clearIfNotModified() {
        if (!isModified) {
            clearFilter()
        }
    }

    private fun initTimeRanges(): MutableMap<TimeTag, TimeRange> {
        val earlyMorning = TimeRange(getTimeByHourMin(0), getTimeByHourMin(5, 59))
        val noonTime = TimeRange(getTimeByHourMin(6), getTimeByHourMin(11, 59))
        val evening = TimeRange(getTimeByHourMin(12), getTimeByHourMin(17, 59))
        val night = TimeRange(getTimeByHourMin(18), getTimeByHourMin(23, 59))
        return mutableMapOf(
            TimeTag.EARLY_MORNING to earlyMorning,
            TimeTag.MORNING to noonTime,
            TimeTag.EVENING to evening,
            TimeTag.NIGHT to night
        )
    }

    /**
     * The result is minutes since midnight, e.g. (5, 59) gives 59 + 5 * 60 = 359, so the next
     * range starting at 360 leaves no gap at whole minutes.
     */
    private fun getTimeByHourMin(hour: Int, min: Int = 0): Long = min + hour * 60L

    enum class TimeTag {
        EARLY_MORNING, MORNING, EVENING, NIGHT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArriveDepartFilter) return false

        // Only the ranges are compared, including each isEnabled flag through TimeRange's data
        // class equality; isModified is ignored here and in hashCode.
        if (timeRanges != other.timeRanges) return false

        return true
    }

    override fun hashCode(): Int {
        return timeRanges.hashCode()
    }
}
