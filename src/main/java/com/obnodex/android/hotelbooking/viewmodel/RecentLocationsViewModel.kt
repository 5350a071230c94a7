/*
 * Backs a location picker in which one LiveData list, recentLocations, shows either remote search
 * results or saved recent locations. Queries of two or more characters go to a LocationViewModel
 * repository, which fills that list and drives the loading and error LiveData exposed here.
 * Shorter queries clear the list, and loadRecent then shows the history instead. The history is
 * read once, lazily, from preferences as JSON, and addRecent writes it back after each addition.
 */
package com.obnodex.android.hotelbooking.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.obnodex.android.hotelbooking.model.LocationViewModel
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.hotelbooking.model.pojo.LocationsContainer
import com.obnodex.android.trackflight.event.SingleEventLiveData
import com.obnodex.android.utils.Logger
import com.obnodex.core.AppPreferences

class RecentLocationsViewModel(application: Application) : AndroidViewModel(application) {

    val hasRecent = MutableLiveData<Boolean?>()
    val historyLoaded = MutableLiveData<Boolean?>()
    var recentLocations = MutableLiveData<List<Location>?>()
        private set
    private val locationRepository: LocationViewModel = LocationViewModel()
    /**
     * Taken from the repository at construction, so the screen observes the repository's own
     * loading and error streams.
     */
    val isLoading: MutableLiveData<Boolean> = locationRepository.isLoading!!
    val deviceLocation = MutableLiveData<android.location.Location>()
    var searchString: String = ""
        private set
    val errorMessage: SingleEventLiveData<String> = locationRepository.errorMessage!!

    fun search(searchString: String) {
        // Stored even for short queries, so loadRecent can tell whether search results are on
        // display.
        this.searchString = searchString
        if (searchString.length >= 2) {
            locationRepository.searchLocations(getApplication(), searchString, recentLocations)
        } else {
            recentLocations.value = null
        }
    }

    fun fetchDeviceLocation() {
        locationRepository.fetchCurrentLocation(getApplication(), deviceLocation)
    }

    /**
     * Read and parsed only on first access. Missing history yields an empty container, so later
     * calls never see an absent list.
     */
    private val recentContainer by lazy {
        Logger.log("Locations history initializing")
        val hotelLocations = AppPreferences.getHotelLocationsHistory()

        if (hotelLocations != null) {
            val json = Gson()
            json.fromJson(hotelLocations, LocationsContainer::class.java)
        } else {
            LocationsContainer(ArrayList())
        }
    }

    fun loadRecent() {
        Logger.log("processHistory()");
        // Does nothing while a query of two or more characters is active, so saved history never
        // replaces search results.
        if (searchString.length < 2) {
            if (recentContainer?.locations?.isNotEmpty() == true) {
                hasRecent.value = true
                recentLocations.value = recentContainer?.locations
            } else {
                // Writes null only when a list is currently shown, which avoids a needless
                // emission.
                if (recentLocations.value != null) {
                    recentLocations.value = null
                }
                hasRecent.value = false
            }

            historyLoaded.value = true
        }
    }

    fun addRecent(recentlySelectedItem: Location) {
        // The whole container is serialized and saved after each addition. How duplicates and
        // ordering are handled is left to LocationsContainer.
        recentContainer.add(recentlySelectedItem)
        val json = Gson().toJson(recentContainer)
        AppPreferences.setHotelLocationsHistory(json)
    }
}
