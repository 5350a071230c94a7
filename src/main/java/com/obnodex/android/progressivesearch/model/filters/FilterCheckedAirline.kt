/*
 * Represents a checkable airline entry together with the lowest price recorded for it, which stays
 * at Int.MAX_VALUE until a price is given.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

data class FilterCheckedAirline(
    var airline: String,
    var minimalPrice: Int = Int.MAX_VALUE
) : CheckedFilterItem(airline) {

    constructor(airline: String) : this(airline, Int.MAX_VALUE)

    constructor(filterCheckedAirline: FilterCheckedAirline) : this(filterCheckedAirline.airline, filterCheckedAirline.minimalPrice) {
        // isChecked is set after construction because it is not a constructor parameter.
        this.isChecked = filterCheckedAirline.isChecked
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterCheckedAirline) return false
        if (!super.equals(other)) return false

        if (airline != other.airline) return false
        // minimalPrice takes part here, so two entries for the same airline with different prices
        // are unequal; hashCode folds in the same fields.
        if (minimalPrice != other.minimalPrice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + airline.hashCode()
        result = 31 * result + minimalPrice
        return result
    }

}
