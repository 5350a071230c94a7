/*
 * Shows the item currently held by SearchManager on a details screen, along with airport info for
 * the aircraft legs of its route. init loads the form data, posts the item, copies its currency
 * and starts the airport lookup. trackItemView reads the posted item, so it logs nothing until
 * that post has been delivered. Airport info arrives through a repository callback and is posted
 * to airportInfo; a failure leaves it unset.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.nomad.model.AirportInfoRepository
import com.obnodex.android.nomad.model.SearchManager
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.core.Analytics

class ItemDetailsViewModel(application: Application) : BaseSearchViewModel(application) {

    val item = MutableLiveData<NomadItemData?>()

    val airportInfo = MutableLiveData<Map<String, AirportInfo>?>()

    /**
     * Copied from SearchManager in init; callers outside the class can only read it.
     */
    var currency: String? = null
        private set

    override fun init(errorListener: ErrorListener?) {
        loadFormData(errorListener)
        item.postValue(SearchManager.itemData)
        currency = SearchManager.itemData?.currency
        loadAirports()
    }

    fun trackItemView() {
        // item.value stays null until init's postValue has been applied, and in that case no event
        // is logged.
        item.value?.let { itemData ->
            requestBundle { bundle ->
                val id = itemData.id
                val name = itemData.nameForAnalytics
                val currency = itemData.currency
                // A missing price or passenger count is reported as 0.
                val price = itemData.price ?: 0
                val passengers = searchFormData.value?.passengers?.passengersCount ?: 0

                Analytics.getInstance().logNomadBeginCheckout(bundle, id, name, currency, price, passengers)
            }
        }
    }


    private fun loadAirports() {
        // A set, so an airport shared by two legs is requested once, e.g. the flyTo of one leg
        // that is also the flyFrom of the next.
        val airportList: MutableSet<String> = hashSetOf()
        SearchManager.itemData?.route?.forEach { route ->
            if (route == null) return@forEach
            route?.route?.forEach { flight ->
                if (flight == null) return@forEach
                // Only legs whose vehicleType is exactly "aircraft" count; the match is
                // case-sensitive, and a null type is skipped.
                if (flight?.vehicleType?.equals("aircraft") == true) {
                    flight?.flyFrom?.let {
                        if (it.isNotEmpty()) airportList.add(it)
                    }
                    flight?.flyTo?.let {
                        if (it.isNotEmpty()) airportList.add(it)
                    }
                }
            }
        }
        // When no codes were collected, the repository is not called and airportInfo stays null.
        if (airportList.isNotEmpty()) {
            AirportInfoRepository().loadAirportInfo(getApplication(), airportList.toList(), object: AirportInfoRepository.AirportInfoRepositoryListener {
                override fun onSuccess(airportInfoResponse: Map<String, AirportInfo>) {
                    // postValue lets the callback deliver the map from any thread.
                    airportInfo.postValue(airportInfoResponse)
                }

                override fun onError(t: Throwable) {
                    // Errors are ignored
                }

            })
        }

    }

}
