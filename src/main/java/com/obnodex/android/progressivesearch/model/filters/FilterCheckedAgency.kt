/*
 * Represents a checkable agency entry keyed by id, with a name inherited from CheckedFilterItem.
 * The copy constructor carries over id, name and checked state.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

data class FilterCheckedAgency(
    var id: String
) : CheckedFilterItem(id) {

    constructor(id: String, name: String) : this(id) {
        this.id = id
        this.name = name
    }

    constructor(filterCheckedAgency: FilterCheckedAgency) : this(filterCheckedAgency.id, filterCheckedAgency.name) {
        this.isChecked = filterCheckedAgency.isChecked
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterCheckedAgency) return false
        // Equality needs the base CheckedFilterItem equality plus a matching id, and hashCode
        // mixes the same parts, so equal entries hash alike.
        if (!super.equals(other)) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
