/*
 * Groups the vehicle-type and max-stop filters so they can be checked, cleared or copied together.
 * The whole filter counts as applied when either part is.
 */
package com.obnodex.android.nomad.model.pojo

data class NomadFilterData(
    var nomadVehicleTypeFilterData: NomadVehicleTypeFilterData = NomadVehicleTypeFilterData(),
    var nomadMaxStopOverFilterData: NomadMaxStopOverFilterData = NomadMaxStopOverFilterData()
) {
    /**
     * Builds a new instance from data-class copies of both parts rather than reusing the same part
     * objects.
     */
    val copy: NomadFilterData
        get() = NomadFilterData(nomadVehicleTypeFilterData.copy(), nomadMaxStopOverFilterData.copy())

    fun isFilterApplied(): Boolean =
        nomadVehicleTypeFilterData.isFilterApplied() || nomadMaxStopOverFilterData.isFilterApplied

    fun clearFilter() {
        nomadVehicleTypeFilterData.clearFilter()
        nomadMaxStopOverFilterData.clearFilter()
    }
}
