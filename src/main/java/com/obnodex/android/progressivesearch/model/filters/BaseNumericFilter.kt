package com.obnodex.android.progressivesearch.model.filters

/**
 * The Object contains all the Numeric values of every client's preferences.
 */
class BaseNumericFilter() {
    /**
     * Copies the bounds, the current limit and the flag, so the copy can change independently.
     */
    constructor(baseNumericFilter: BaseNumericFilter) : this() {
        maxValue = baseNumericFilter.maxValue
        minValue = baseNumericFilter.minValue
        currentMaxValue = baseNumericFilter.currentMaxValue
        isModified = baseNumericFilter.isModified
    }

    // To indicate whether values has been changed by user or not
    var isModified: Boolean = false

    // MAxValue, MinValue, CurrentValue - are the main three variables of Filter to handle values
    // changes
    var maxValue: Int = Int.MIN_VALUE
    /**
     * These sentinels mean no values yet; isValid is true only once both have moved.
     */
    var minValue: Int = Int.MAX_VALUE
    /**
     * A new filter has currentMaxValue 0 and maxValue Int.MIN_VALUE, so isActive is true until
     * clearFilter aligns them.
     */
    var currentMaxValue: Int = 0

    /** Public methods **/
    /**
     * Check if current MaxValue has been changed. If true, then indicator of filter is active and
     * Filter should be applied
     */
    fun isActive(): Boolean = maxValue != currentMaxValue

    /** Check if there is any available values as a parameter for Filter */
    fun isValid(): Boolean = (maxValue != Int.MIN_VALUE && minValue != Int.MAX_VALUE)

    /*** Check if there is difference between MaxValue and MinValue to neglect the filter if
     * values is equal**/
    fun isEnabled(): Boolean = maxValue != minValue

    /** To clear all preferences of particular filter  to default state **/
    fun clearFilter() {
        isModified = false
        // Setting the limit back to maxValue makes isActive false and lets isActual accept
        // everything up to maxValue.
        currentMaxValue = maxValue
    }

    /** To clear all preferences for particular filter if no preferences was catch **/
    fun clearIfNotModified() {
        if (!isModified) {
            clearFilter()
        }
    }

    /** Check if particular value falls within a range to indicate whether item should be
     * Add to list return to the screen or not.
     */
    fun isActual(value: Long): Boolean {
        // Only the upper limit is checked; minValue plays no part. The Int limit is widened to
        // Long for the comparison.
        return value <= currentMaxValue
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseNumericFilter) return false

        // isModified is left out of equals and hashCode, so two filters differing only in that
        // flag are equal.
        if (maxValue != other.maxValue) return false
        if (minValue != other.minValue) return false
        if (currentMaxValue != other.currentMaxValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maxValue
        result = 31 * result + minValue
        result = 31 * result + currentMaxValue
        return result
    }
}
