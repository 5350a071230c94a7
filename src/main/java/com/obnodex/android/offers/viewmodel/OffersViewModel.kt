/*
 * Drives the offers screen from OffersRepository's two-step fetch. fetchListener turns the
 * repository callbacks into posts to isLoading, isRefreshing, offersResponse and the error event.
 * A first response with categories is shown while isRefreshing stays true, and the second response
 * replaces it only when the two differ or the current value has no categories. When given a
 * response, groupOffersByCategory builds a map from category id to offers, which
 * getOffersForCategory reads; the all-offers entry holds every offer.
 */
package com.obnodex.android.offers.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.R
import com.obnodex.android.history.viewmodel.BaseHistoryViewModel
import com.obnodex.android.offers.model.OffersRepository
import com.obnodex.android.offers.model.pojo.Category
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.offers.model.pojo.OffersResponse

class OffersViewModel(application: Application) : BaseHistoryViewModel(application) {

    private val repository: OffersRepository
    val offersResponse: MutableLiveData<OffersResponse>
    private var offersByCategory: HashMap<Int, List<Offer>>? = null
    val isLoading: MutableLiveData<Boolean>
    val isRefreshing: MutableLiveData<Boolean>

    private val fetchListener = object : OffersRepository.OffersCallback {

        override fun onOffersLoaded(offersResponse: OffersResponse) {
            isLoading.postValue(false)
            this@OffersViewModel.offersResponse.postValue(offersResponse)
            // isRefreshing becomes true once the first response is shown, while the second request
            // is still pending.
            isRefreshing.postValue(true)
        }

        override fun onOffersRefreshed(offersResponse: OffersResponse) {
            isLoading.postValue(false)
            isRefreshing.postValue(false)

            // Every second response posts to errorEvent: the no-offers message when there are no
            // categories, otherwise null.
            if (offersResponse.offerCategories.isEmpty()) {
                errorEvent.postValue(getApplication<Application>().getString(R.string.no_offers_found_message))
            } else {
                errorEvent.postValue(null)
            }

            // Relies on OffersResponse equality. For example, if the shown response equals the new
            // one, nothing is posted, but a null or category-less current value is always
            // replaced.
            if (offersResponse != this@OffersViewModel.offersResponse.value || this@OffersViewModel.offersResponse.value?.offerCategories?.isEmpty() == true) {
                this@OffersViewModel.offersResponse.postValue(offersResponse)
            }
        }

        override fun onError(error: Throwable?) {
            isLoading.postValue(false)
            isRefreshing.postValue(false)

            val customErrorMessage = getApplication<Application>().getString(R.string.failed_to_fetch_retry)
            reportError(customErrorMessage, error)

            // Re-posting the current value, which may be null, makes observers run again with the
            // last known offers after the error.
            reemitOffers()
        }

        override fun onRequestStarted() {
            isLoading.postValue(true)
        }
    }

    init {
        this.repository = OffersRepository()
        this.offersResponse = MutableLiveData()
        this.isLoading = MutableLiveData()
        this.isRefreshing = MutableLiveData()
    }

    fun fetchOffers(bannerWidth: Int, iconSize: Int) {
        repository.fetchOffers(getApplication<Application>(), bannerWidth, iconSize, fetchListener)
    }

    private fun reemitOffers() {
        offersResponse.postValue(offersResponse.value)
    }

    fun groupOffersByCategory(offersResponse: OffersResponse?) {
        val firstCategoryName = getApplication<Application>().getString(R.string.off_all_title)
        if (offersResponse == null) {
            offersByCategory = null
            return
        }
        offersByCategory = HashMap()
        val groupedOffers = offersByCategory
        if (groupedOffers == null) {
            return
        }
        val firstCategory = Category.getFirstCategory(firstCategoryName)
        // The all-offers entry reuses the response's own offers list rather than a copy.
        groupedOffers[firstCategory.id] = offersResponse.offers
        for (category in offersResponse.offerCategories) {
            groupedOffers[category.id] = ArrayList()
        }
        for (offer in offersResponse.offers) {
            for (categoryId in offer.offerCategories) {
                // Requires every category id on an offer to be one of the response's category ids,
                // since only those map to ArrayList entries. For example, an offer in categories 3
                // and 5 is added to both lists.
                val offers = groupedOffers[categoryId] as ArrayList
                offers.add(offer)
            }
        }
    }

    /**
     * Returns null before any grouping, after grouping a null response, and for an id that is not
     * in the map.
     */
    fun getOffersForCategory(category: Int): List<Offer>? {
        return if (offersByCategory == null) {
            null
        } else offersByCategory!![category]
    }
}
