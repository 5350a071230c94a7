/*
 * Edits one selected destination of the shared search form, picked by selectDestination. Later
 * night and date edits act on that id through requestSearchForm. The nightRange field keeps a
 * destination's nights while it uses fixed dates.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import androidx.lifecycle.Transformations
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NightRange
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.PlaceData

class DestinationSearchViewModel(application: Application) : BaseSearchViewModel(application) {
  /**
   * -1 means nothing is selected, and selectedDestination then maps to null.
   */
  var selectedDestinationId: Int = -1
    private set

  val selectedDestination = Transformations.map(searchFormData) {
    if (selectedDestinationId != -1) it.getDestinationForId(selectedDestinationId) else null
  }
  var listener: DestinationListener? = null
    private set
  var nightRange: NightRange? = null


  fun selectDestination(nomadSearchFromData: NomadSearchFormData?, nomadPlaceId: Int, listener: DestinationListener?) {
    nomadSearchFromData?.fixDatesExpires()
    // Without destinations the listener hears onNoDestination and the previous selection stays.
    if (nomadSearchFromData?.destinations == null) {
      listener?.onNoDestination()
      return
    }
    // Set before the form is published, so the selectedDestination mapping resolves the new id.
    selectedDestinationId = nomadPlaceId
    searchFormData.value = nomadSearchFromData
    this.listener = listener
    val selectedLocation = nomadSearchFromData?.getDestinationForId(nomadPlaceId)
    if (selectedLocation != null) {
      listener?.onDestinationSelected(selectedLocation)
      nightRange = selectedLocation.nightRange
    }
  }

  fun updateDestinationNights(rangeFrom: Int, rangeTo: Int) {
    requestSearchForm {
      it.getDestinationForId(selectedDestinationId)?.updateNightRange(rangeFrom, rangeTo)
      saveSearchForm(it)
    }
  }

  fun setDateRangeEnabled(isEnabled: Boolean) {
    requestSearchForm {
      val destination = it.getDestinationForId(selectedDestinationId)
      if (destination != null) {
        if (isEnabled) {
          // Computed while the night range is still set, because getDestinationDateRange reads it;
          // only then is it stashed and cleared.
          destination.dateRange = getDestinationDateRange(it, selectedDestinationId)
          nightRange = destination.nightRange
          destination.nightRange = null
        } else {
          // Restores the stashed nights, or a default NightRange, and tells the listener about the
          // switched destination.
          destination.nightRange = nightRange ?: NightRange()
          listener?.onDestinationSelected(destination)
          destination.dateRange = null
        }
      }
      saveSearchForm(it)
    }
  }

  override fun init(errorListener: ErrorListener?) {
  }

  val firstAirport: Location? get() = selectedDestination.value?.airportsData?.let { it.firstOrNull() }

  interface DestinationListener {
    fun onDestinationSelected(place: PlaceData)
    fun onNoDestination()
  }
}
