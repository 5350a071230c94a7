/*
 * Loads one offer's details with Retrofit and reports the result through LiveData. The loading
 * flag inherited from BaseRepository is raised before the call and lowered on both response and
 * failure. A successful body goes to the LiveData supplied by the caller, and any problem is
 * passed to checkForFailure.
 */
package com.obnodex.android.offers.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.api.OffersApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.trackflight.model.BaseRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfferDetailsRepository : BaseRepository() {

    fun fetchOfferDetails(context: Context, offerLiveData: MutableLiveData<Offer>,
                          offerId: String, width: Int, height: Int) {
        mIsLoading.postValue(true)
        RetrofitServiceFactory.getInstance(context)
                .createService(OffersApi.getBaseUrl())
                .create(OffersApi::class.java)
                .getOffer(offerId, bannerVWidth = width.toString(), iconVWidth = height.toString())
                .enqueue(object : Callback<Offer> {
                    override fun onResponse(call: Call<Offer>, response: Response<Offer>) {
                        mIsLoading.postValue(false)
                        val offerDetails = response.body()
                        // Retrofit returns a null body for unsuccessful status codes, so those
                        // cases are treated as a failure too, with a message naming the offer id.
                        if (offerDetails == null) {
                            val exception = RuntimeException("Offer details data missing for offer id " + offerId)
                            checkForFailure(context, exception)
                        } else {
                            offerLiveData.postValue(offerDetails)
                            // After a successful load the error message is set to an empty string,
                            // directly rather than through postValue.
                            mErrorMessage.setValue("")
                        }
                    }

                    override fun onFailure(call: Call<Offer>, t: Throwable) {
                        mIsLoading.postValue(false)
                        checkForFailure(context, t)
                    }
                })
    }
}
