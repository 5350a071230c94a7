/*
 * Holds one airport entry for a checkable filter list, keyed by its IATA code with an optional
 * city and country. The copy constructor also carries over the checked flag. Equality combines the
 * parent's equals with all three fields.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

data class FilterCheckedAirport(
    var iata : String,
    var city : String? = null,
    var country : String? = null

) : CheckedFilterItem(iata) {

    constructor(iata: String) : this(iata, null, null)

    /**
     * The primary constructor does not set isChecked, so it is copied here to keep the user's
     * selection in the copy.
     */
    constructor(airport: FilterCheckedAirport) : this(airport.iata, airport.city, airport.country) {
        isChecked = airport.isChecked
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterCheckedAirport) return false
        if (!super.equals(other)) return false

        if (iata != other.iata) return false
        if (city != other.city) return false
        if (country != other.country) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iata.hashCode()
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        return result
    }
}
