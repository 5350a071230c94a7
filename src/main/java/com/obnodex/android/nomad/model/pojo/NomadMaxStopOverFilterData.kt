/*
 * Gives a request parameter only when maxStops is below the default of 3. For example, 2 yields
 * "2", while 3 or more yields null and counts as no filter.
 */
package com.obnodex.android.nomad.model.pojo

data class NomadMaxStopOverFilterData(var maxStops: Int = DEFAULT_MAX_STOPS) {
    val maxStopOverParam: String?
        get() = if (maxStops < DEFAULT_MAX_STOPS) maxStops.toString() else null
    val isFilterApplied: Boolean
        get() = (maxStopOverParam != null)

    companion object {
        const val DEFAULT_MAX_STOPS = 3
    }

    fun clearFilter() {
        maxStops = DEFAULT_MAX_STOPS
    }
}
