/*
 * Holds one app-wide NomadFilterData that callers read and change. resetFilterData swaps in a
 * fresh instance, and the getters always read from whichever instance is current.
 */
package com.obnodex.android.nomad.model

import com.obnodex.android.nomad.model.pojo.NomadFilterData

object NomadFilterStore {
    var filterData: NomadFilterData = NomadFilterData()

    fun resetFilterData() {
        filterData = NomadFilterData()
    }

    fun getVehicleTypeParam(): String? {
        return filterData.nomadVehicleTypeFilterData.getVehicleTypeParam()
    }

    fun getMaxStopOverParam(): String? {
        return filterData.nomadMaxStopOverFilterData.maxStopOverParam
    }

    fun getFilterCopy(): NomadFilterData {
        return filterData.copy
    }
}
