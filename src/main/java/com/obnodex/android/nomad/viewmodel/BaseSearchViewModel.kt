/*
 * Holds the shared Nomad search form in a LiveData and routes every edit the same way.
 * requestSearchForm hands over the current form from the LiveData, or from SearchFormStorage when
 * that is empty. The caller mutates it in place, and saveSearchForm stores it in SearchManager and
 * republishes it. loadFormData and restoreSearchForm read SearchManager back, while
 * persistSearchForm writes the form to storage.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.nomad.model.SearchError2
import com.obnodex.android.nomad.model.SearchFormStorage
import com.obnodex.android.nomad.model.SearchManager
import com.obnodex.android.nomad.model.pojo.DateRange
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.Passengers
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.android.utils.DateUtils
import com.obnodex.core.Analytics
import java.util.Calendar
import java.util.Date

abstract class BaseSearchViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Stays null until loadFormData, restoreSearchForm, saveSearchForm or a subclass sets it.
   */
  private val searchForm: MutableLiveData<NomadSearchFormData> = MutableLiveData()

  val searchFormData: MutableLiveData<NomadSearchFormData>
    get() = searchForm

  abstract fun init(errorListener: ErrorListener? = null)

  /**
   * Load in memory form data into it's LiveData
   */
  protected fun loadFormData(errorListener: ErrorListener?) {
    // Reports FORM_DATA_NOT_FOUND and leaves the LiveData untouched when SearchManager holds no
    // form.
    if (SearchManager.formData == null) {
      errorListener?.onError(SearchError2.FORM_DATA_NOT_FOUND)
    } else {
      searchForm.value = SearchManager.formData
    }
  }

  val departureId get() = searchForm.value?.departure?.idForTopDestination

  val departureDateFrom get() = searchForm.value?.departure?.dateRange?.dateFrom

  val departureDateTo get() = searchForm.value?.departure?.dateRange?.dateTo

  val finalDestinationDateFrom get() = searchForm.value?.finalDestination?.dateRange?.dateFrom

  val finalDestinationDateTo get() = searchForm.value?.finalDestination?.dateRange?.dateTo

  fun setDepartureDates(fromDate: Date?, toDate: Date?) {
    requestSearchForm {
      it.updateDepartureDate(fromDate, toDate)
      saveSearchForm(it)
    }
  }

  fun setFinalDestinationDates(fromDate: Date?, toDate: Date?) {
    requestSearchForm {
      it.updateFinalDestinationDate(fromDate, toDate)
      saveSearchForm(it)
    }
  }

  fun setPassengers(passengers: Passengers?) {
    requestSearchForm {
      it.passengers = passengers
      saveSearchForm(it)
      // Passengers are also stored on their own, apart from the whole form.
      SearchFormStorage.savePassengers(getApplication(), passengers)
    }
  }

  protected open fun saveSearchForm(nomadSearchFromData: NomadSearchFormData) {
    // SearchManager is updated first, so any observer triggered by the new value finds the same
    // form there.
    SearchManager.setFormData(nomadSearchFromData)
    searchForm.value = nomadSearchFromData
  }

  fun setDeparture(departure: Location?) {
    requestSearchForm {
      it.updateDeparture(departure)
      saveSearchForm(it)
    }
  }

  fun setFinalDestination(finalDestination: Location?) {
    requestSearchForm {
      it.updateFinalDestination(finalDestination)
      saveSearchForm(it)
    }
  }

  fun addDestination(location: Location?) {
    requestSearchForm {
      it.addNewDestinationPlace(location)
      saveSearchForm(it)
    }
  }

  fun addDestinations(locations: List<Location>) {
    requestSearchForm {
      // Duplicates are dropped first, then any location for which getLocationRestriction returns a
      // restriction is left out.
      it.addDestinationList(locations.distinct().filter {location -> it.getLocationRestriction(location, false) == null})
      saveSearchForm(it)
    }
  }

  fun updateDestination(location: Location?, id: Int) {
    requestSearchForm {
      it.updateDestinationPlace(location, id)
      saveSearchForm(it)
    }
  }

  fun removeDestination(id: Int) {
    requestSearchForm {
      it.removeDestinationById(id)
      saveSearchForm(it)
    }
  }

  fun getDestinationById(id: Int, callBack: (PlaceData) -> Unit) {
    requestSearchForm {
      // The callback is skipped when no destination has the given id.
      val destination = it.getDestinationForId(id)
      if (destination != null) {
        callBack(destination)
      }
    }
  }

  val passengers: Passengers
    get() = searchForm.value?.passengers ?: Passengers()

  fun clearDestinations() {
    requestSearchForm {
      it.destinations = null
      saveSearchForm(it)
    }
  }

  fun persistSearchForm() {
    SearchFormStorage.saveSearchForm(getApplication(), searchForm.value)
  }

  fun restoreSearchForm() {
    // Can set the LiveData to null if SearchManager holds no form.
    searchForm.value = SearchManager.formData
  }

  /**
   * Proposes dates for a destination from the stops before it. Each earlier stop adds its
   * nightRangeTo, or the days between its dates when it has only a date range. The stay starts the
   * day after those nights, counted from the LiveData form's departureDateFrom, and lasts
   * nightRangeTo. E.g. stops of 3 nights and a 2-day range give 5; with nightRangeTo 4 the result
   * runs from departure +6 to +10 days. Returns null without destinations, a night range on the
   * selected one, or a departure date.
   */
  fun getDestinationDateRange(nomadSearchFromData: NomadSearchFormData, id: Int): DateRange? {
    val destinations = nomadSearchFromData.destinations
    if (destinations != null) {
      var totalSuggestedNights = 0
      val selectedDestinationIndex = destinations.indexOfFirst { destination -> destination.id == id }
      for (i in selectedDestinationIndex - 1 downTo 0) {
        val destination = destinations[i]
        val nightRange = destination.nightRange
        if (nightRange != null) {
          totalSuggestedNights += nightRange.nightRangeTo
        } else {
          val dateRange = destination.dateRange
          if (dateRange != null) {
            totalSuggestedNights += DateUtils.daysBetween(dateRange.dateFrom, dateRange.dateTo)
          }
        }
      }

      //Add destination range
      val destination = destinations[selectedDestinationIndex]
      val nightRange = destination.nightRange
      if (nightRange != null) {
        val departureCalendar = DateUtils.toCalendar(departureDateFrom)
        if (departureCalendar != null) {
          val destinationFromCalendar: Calendar = DateUtils.getDaysAdjusted(departureCalendar, totalSuggestedNights + 1)
          val destinationToCalendar: Calendar = DateUtils.getDaysAdjusted(departureCalendar, totalSuggestedNights + nightRange.nightRangeTo + 1)
          return DateRange(destinationFromCalendar.time, destinationToCalendar.time)
        }
      }
    }
    return null
  }

  fun setDestinationDates(fromDate: Date?, toDate: Date?, nomadPlaceId: Int) {
    requestSearchForm {
      it.updateDestinationDate(fromDate, toDate, nomadPlaceId)
      saveSearchForm(it)
    }
  }

  protected fun requestBundle(callBack: (Bundle) -> Unit) {
    requestSearchForm {
      // Builds the analytics bundle from the form's origin, destination, departure date and return
      // date.
      callBack.invoke(
              Analytics.getInstance().buildNomadBundle(
                      it.flyFrom, it.flyTo, it.departureDateFrom, it.returnDateTo))
    }
  }

  fun requestSearchForm(callBack: (NomadSearchFormData) -> Unit) {
    val searchForm = searchForm.value
    if (searchForm != null) {
      callBack.invoke(searchForm)
    } else {
      // The stored form is passed on without being set into the LiveData; only callbacks that call
      // saveSearchForm publish it.
      SearchFormStorage.loadSearchForm(getApplication()) { callBack.invoke(it) }
    }
  }

  fun setReturnToOrigin(value: Boolean) {
    requestSearchForm {
      it.setReturnToOrigin(value)
      saveSearchForm(it)
    }
  }

  fun applySearchForm(nomadSearchFormData: NomadSearchFormData?) {
    // A null form is ignored, keeping the current one.
    if (nomadSearchFormData != null) {
      saveSearchForm(nomadSearchFormData)
    }
  }

  interface ErrorListener {
    fun onError(error: SearchError2)
  }
}
