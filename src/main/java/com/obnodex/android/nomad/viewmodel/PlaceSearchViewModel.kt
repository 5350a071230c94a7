/*
 * Drives a place picker that draws on three sources: recent locations from history, the places of
 * one top destination, and free-text results from PlacesRepository. Each source is its own
 * LiveData. sections is a MediatorLiveData that rebuilds one map whenever any source changes, and
 * it posts null while loading or after an error. startSearch must run first, because it stores the
 * form, type and selected location that applyRestrictions uses to mark each location. updateQuery
 * then drives the repository, whose answers come back through the PlacesListener methods. Types 1
 * and 2 share departure/return history, and type 3 uses destination history.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.App
import com.obnodex.android.R
import com.obnodex.android.nomad.model.NomadHistoryStore
import com.obnodex.android.nomad.model.PlacesRepository
import com.obnodex.android.nomad.model.PlacesError
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.PlaceKey

class PlaceSearchViewModel(application: Application) : AndroidViewModel(application), PlacesRepository.PlacesListener {

    /**
     * Created on first use, with this view model as its listener.
     */
    private val nomadPlacesSearchRepository by lazy { PlacesRepository(this) }
    
    private val recentLocations = MutableLiveData<List<Location>>()
    private val topDestinations = MutableLiveData<List<Location>>()
    private val placeResults = MutableLiveData<List<Location>>()

    val error = MutableLiveData<PlacesError>()
    val loading = MutableLiveData<Boolean>()

    /**
     * Must stay below the five LiveData fields it observes; property initializers run in order, so
     * placed earlier, mergeSources would pass null sources to addSource.
     */
    val sections = mergeSources()

    private fun mergeSources(): LiveData<Map<PlaceKey, List<Location>>?> {
        val mediator = MediatorLiveData<Map<PlaceKey, List<Location>>?>()
        mediator.addSource(recentLocations) {
            mediator.postValue(buildSectionMap())
        }
        mediator.addSource(topDestinations) {
            mediator.postValue(buildSectionMap())
        }
        mediator.addSource(placeResults) {
            mediator.postValue(buildSectionMap())
        }
        mediator.addSource(loading) {
            // While loading is true, sections is null; when loading becomes false, the map is
            // rebuilt.
            mediator.postValue(if (it == true) null else buildSectionMap())
        }
        mediator.addSource(error) {
            // An error makes sections null; updateQuery clears the error first, and that triggers
            // a rebuild.
            mediator.postValue(if (it != null) null else buildSectionMap())
        }
        return mediator
    }

    private fun buildSectionMap(): Map<PlaceKey, List<Location>> {
        val sectionMap = mutableMapOf<PlaceKey, List<Location>>()

        // Loading/error are handled by mergeSources()
        val results = placeResults.value
        // Query results take precedence. Without them, default sections appear only for a null or
        // empty query; e.g. the query "ber" with no results yet gives an empty map.
        if (results.isNullOrEmpty()) {
            if (query.isNullOrEmpty()) {
                recentLocations.value?.let {
                    if (it.isNotEmpty())
                        // mutableMapOf keeps insertion order, so recent locations (key 0x01) come
                        // before top destinations (0x02).
                        sectionMap[PlaceKey(0x01, getApplication<App>().getString(R.string.recently_selected))] = it
                }

                topDestinations.value?.let {
                    if (it.isNotEmpty())
                        sectionMap[PlaceKey(0x02, getApplication<App>().getString(R.string.top_destination))] = it
                }
            }

            return sectionMap
        }

        // Results use key 0x01 with no title.
        sectionMap[PlaceKey(0x01, null)] = results

        return sectionMap
    }

    private var selectedLocation: Location? = null
    private var searchForm: NomadSearchFormData? = null
    private var searchType: Int? = null
    private var query: String? = null

    fun startSearch(
        type: Int?,
        topDestinationId: String?,
        searchForm: NomadSearchFormData?,
        selectedLocation: Location?
    ) {
        this.searchForm = searchForm
        this.searchType = type
        this.selectedLocation = selectedLocation

        // Restrictions are applied before the list is posted as the recent locations.
        val cb = fun(l: List<Location>) {
            applyRestrictions(l)
            recentLocations.postValue(l)
        }

        // Any other type loads no history.
        if (isPlaceType(type)) {
            NomadHistoryStore.loadDepartureReturnLocations(getApplication(), cb)
        } else if (type == 3) {
            NomadHistoryStore.loadDestinationLocations(getApplication(), cb)
        }

        // Only loads the places of this top destination; this.query stays unchanged until
        // updateQuery(). A null id loads nothing.
        loadTopDestinationPlaces(topDestinationId)
    }

    private fun applyRestrictions(l: List<Location>?) {
        // Updates the Location objects themselves, not only the copied list. The selected location
        // gets no restriction; every other location gets the form's restriction for this kind of
        // pick.
        l?.toList()?.forEach { location ->
            if (location.id == selectedLocation?.id) {
                location.nomadLocationRestriction = null
            } else {
                location.nomadLocationRestriction = searchForm?.getLocationRestriction(location, isPlaceType(searchType))
            }
        }
    }

    private fun loadTopDestinationPlaces(topDestinationId: String?) {
        topDestinationId?.let {
            nomadPlacesSearchRepository.loadTopDestinations(getApplication(), it)
        }
    }

    fun updateQuery(query: String?) {
        this.query = query

        // Clears any previous error so that sections is not left null.
        error.postValue(null)

        // A blank query such as "  " cancels and clears the results. It is not empty, though, so
        // buildSectionMap then returns an empty map instead of the defaults.
        if (query.isNullOrBlank()) {
            nomadPlacesSearchRepository.cancel()
            clearPlaceResults()
            return
        } else {
            nomadPlacesSearchRepository.search(getApplication(), query)
        }
    }

    private fun clearPlaceResults() {
        placeResults.postValue(null)
    }

    override fun onLocationsFound(locations: List<Location>) {
        applyRestrictions(locations)
        placeResults.postValue(locations)
    }

    override fun onError(nomadPlaceSearchError: PlacesError) {
        this.error.postValue(nomadPlaceSearchError)
    }

    override fun onLoadingChanged(loading: Boolean) {
        this.loading.postValue(loading)
    }

    override fun onTopDestinationsFound(locations: List<Location>) {
        applyRestrictions(locations)
        // Only top destinations left without a restriction are kept.
        topDestinations.postValue(locations.filter {
            it.nomadLocationRestriction == null
        })
    }

    /**
     * Puts location first, drops an older entry with the same id and keeps at most 3. E.g. [A,B,C]
     * plus D gives [D,A,B]; [A,B,C] plus B gives [B,A,C]. The list is only saved; recentLocations
     * is not posted here.
     */
    fun addRecentLocation(location: Location, type: Int?) {
        val existingLocation = recentLocations.value?.firstOrNull { it.id == location.id }

        val updatedLocations = mutableListOf<Location>()
        recentLocations.value?.let(updatedLocations::addAll)

        if (null != existingLocation) {
            updatedLocations.remove(existingLocation)
        }

        updatedLocations.add(0, location)

        if (updatedLocations.size > 3) {
            updatedLocations.remove(updatedLocations.last())
        }

        if (isPlaceType(type)) {
            NomadHistoryStore.saveDepartureReturnLocations(getApplication(), updatedLocations)
        } else if (type == 3) {
            NomadHistoryStore.saveDestinationLocations(getApplication(), updatedLocations)
        }
    }

    private fun isPlaceType(type: Int?) =
        type == 1 ||
                type == 2
}
