/*
 * Gives list-based filters shared checked-item logic: the filter is active while any item is
 * unchecked, valid while the list is non-empty, and cleared by checking every item.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

abstract class BaseListFilter {
    abstract val checkedTextList: List<CheckedFilterItem>

    //check if active

    @Synchronized
    open fun isActive(): Boolean {
        return checkedTextList.any { !it.isChecked }
    }

    //check if there is any available values
    @Synchronized
    fun isValid(): Boolean {
        return checkedTextList.isNotEmpty()
    }

    open fun clearFilter() {
        checkedTextList.forEach { it.isChecked = true }
    }

    fun clearIfNotModified() {
        // This calls clearFilter only when isActive is false, so an override of clearFilter still
        // runs in that case.
        if (!isActive()) {
            clearFilter()
        }
    }
}
