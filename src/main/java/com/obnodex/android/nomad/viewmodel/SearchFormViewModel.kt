/*
 * Backs the search form. init loads the stored form asynchronously into searchFormData and, 250 ms
 * later, requests top destinations for the device locale. saveSearchForm only posts the data to
 * searchFormData. validate hands the check to the form itself.
 */
package com.obnodex.android.nomad.viewmodel

import android.app.Application
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.App
import com.obnodex.android.R
import com.obnodex.android.nomad.model.SearchFormStorage
import com.obnodex.android.nomad.model.TopDestinationsLoader
import com.obnodex.android.nomad.model.NomadLocaleUtils
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.TopDestinations

class SearchFormViewModel(application: Application) : BaseSearchViewModel(application) {

    val topDestinations = MutableLiveData<List<TopDestinations>?>()

    override fun init(errorListener: ErrorListener?) {
        SearchFormStorage.loadSearchForm(getApplication()) { data ->
            searchFormData.postValue(data)
        }
        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one.
        Handler().postDelayed(::loadTopDestinations, 250)
    }

    override fun saveSearchForm(nomadSearchFormData: NomadSearchFormData) {
        searchFormData.postValue(nomadSearchFormData)
    }

    private fun loadTopDestinations() {
        TopDestinationsLoader().loadTopDestinations(
            getApplication(),
            NomadLocaleUtils.getLocaleTag(getApplication()),
            object : TopDestinationsLoader.TopDestinationsCallback {
                override fun onError(e: Throwable?) {
                    // Failure posts null; success posts the list, which may be empty.
                    topDestinations.postValue(null)
                }

                override fun onSuccess(topDestinations: List<TopDestinations>) {
                    this@SearchFormViewModel.topDestinations.postValue(topDestinations)
                }
            }
        )
    }

    fun validate(nomadFormDataValidationListener: NomadSearchFormData.NomadFormDataValidationListener) {
        // If the stored form has not been posted yet, validation fails with the generic
        // unknown-error message.
        searchFormData.value?.let {
            it.validate(getApplication(), nomadFormDataValidationListener)
        } ?: nomadFormDataValidationListener.onValidationFailed(getApplication<App>().getString(R.string.toast_error_unknown))
    }
}
