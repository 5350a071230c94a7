/*
 * Holds one offer's details for a screen. setOfferId stores the id first, and loadOfferDetails
 * then asks OfferDetailsRepository to fetch that offer into offerLiveData. The loading and error
 * LiveData are the repository's own objects exposed directly, so the repository's updates reach
 * observers.
 */
package com.obnodex.android.offers.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.offers.model.OfferDetailsRepository
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.trackflight.event.SingleEventLiveData

class OfferDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: OfferDetailsRepository
    val offerLiveData: MutableLiveData<Offer>
    private var offerId: String? = null
    val isLoading: MutableLiveData<Boolean>
    val errorMessage: SingleEventLiveData<String>

    init {
        this.repository = OfferDetailsRepository()
        this.offerLiveData = MutableLiveData()
        this.isLoading = repository.isLoading
        this.errorMessage = repository.errorMessage
    }

    /**
     * A null id is ignored and any earlier id is kept.
     */
    fun setOfferId(offerId: String?) {
        if (offerId != null) {
            this.offerId = offerId
        }
    }

    /**
     * Does nothing until setOfferId has stored a non-null id.
     */
    fun loadOfferDetails(width: Int, height: Int) {
        val offerId = this.offerId
        if (offerId != null) {
            repository.fetchOfferDetails(getApplication<Application>(), offerLiveData, offerId, width, height)
        }
    }
}
