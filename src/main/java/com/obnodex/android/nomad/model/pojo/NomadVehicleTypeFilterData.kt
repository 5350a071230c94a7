/*
 * Holds three vehicle-type switches, all on by default, and turns them into a comma-separated
 * request value. Any switch turned off counts as an applied filter, and clearFilter turns all
 * three back on.
 */
package com.obnodex.android.nomad.model.pojo

data class NomadVehicleTypeFilterData(
    var flightsEnabled: Boolean = true,
    var trainsEnabled: Boolean = true,
    var busesEnabled: Boolean = true
) {
    /**
     * Returns null when every type is off; otherwise enabled names join in a fixed order, e.g.
     * flights and buses on gives "aircraft,bus".
     */
    fun getVehicleTypeParam(): String? {
        if (flightsEnabled.not() && trainsEnabled.not() && busesEnabled.not()) return null
        val vehicles = StringBuilder()

        if (flightsEnabled) {
            vehicles.append("aircraft")
        }
        if (trainsEnabled) {
            if (vehicles.isNotEmpty()) vehicles.append(",")
            vehicles.append("train")
        }
        if (busesEnabled) {
            if (vehicles.isNotEmpty()) vehicles.append(",")
            vehicles.append("bus")
        }
        return vehicles.toString()
    }

    fun isFilterApplied(): Boolean {
        return !flightsEnabled || !trainsEnabled || !busesEnabled
    }

    fun clearFilter() {
        flightsEnabled = true
        busesEnabled = true
        trainsEnabled = true
    }
}
