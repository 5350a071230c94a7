/*
 * Runs two asynchronous lookups and posts their results into LiveData given by the caller. One is
 * a Retrofit location search against the hotel partner base URL, the other reads the device's last
 * known position from the fused location provider. Each sets the inherited mIsLoading to true on
 * start and to false when the answer arrives. Failures go to the inherited checkForFailure or
 * mErrorMessage.
 */
package com.obnodex.android.hotelbooking.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.obnodex.android.R
import com.obnodex.android.api.LocationSearchApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.trackflight.model.BaseRepository
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationViewModel: BaseRepository() {
  /**
   * Latest search request, kept only so the next searchLocations call can cancel it.
   */
  private var searchCall: Call<List<Location>>? = null

  fun searchLocations(context: Context, searchString: String, locationsLiveData: MutableLiveData<List<Location>?>) {
    // A new search replaces any request still running
    if (searchCall != null) {
      searchCall?.cancel()
    }
    mIsLoading.value = true
    val service = RetrofitServiceFactory.getInstance(context).createService(AppRemoteConfig.getHotelPartnerBaseUrl()).create(LocationSearchApi::class.java)
    val locale = StringUtils.getServerSupportedLocale(true)

    searchCall = service.searchLocations(searchString, locale, 10)
    // Retrofit delivers these callbacks on the main thread, which setting LiveData.value requires.
    searchCall?.enqueue(object : Callback<List<Location>> {
      override fun onResponse(call: Call<List<Location>>?, response: Response<List<Location>>?) {
        mIsLoading.value = false
        // An unsuccessful HTTP response has a null body and goes to checkForFailure, leaving
        // locationsLiveData unchanged.
        if(response?.body() != null) {
          locationsLiveData.value = response.body()
        } else {
            checkForFailure(context)
        }
      }

      override fun onFailure(call: Call<List<Location>>?, t: Throwable?) {
        // Cancelling a superseded search also ends here, and skipping it leaves the newer search's
        // loading flag and results intact.
        if (call != null && !call.isCanceled) {
          mIsLoading.value = false
          locationsLiveData.value = null
          checkForFailure(context)
        }
      }

    })
  }

  fun fetchCurrentLocation(context: Context, mLastKnowLocation: MutableLiveData<android.location.Location>) {
    mIsLoading.value = true
    LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnCompleteListener(object: OnCompleteListener<android.location.Location> {
      override fun onComplete(task: Task<android.location.Location>) {
        mIsLoading.value = false
        // A null result means no cached position exists, and it is treated like a failed task.
        if(!task.isSuccessful || task.result == null) {
            showUnavailableMessage(context)
        }
        else {
          mLastKnowLocation.value = task.result
        }
      }

    })
  }

  private fun showUnavailableMessage(context: Context) {
    mErrorMessage.value = context.getString(R.string.current_location_is_unavailable)
  }
}
