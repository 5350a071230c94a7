/*
 * Asks DynamicLinkManager to build a link from a search form and a campaign. Loading, the link and
 * any error are exposed as LiveData.
 */
package com.obnodex.android.deeplink.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.deeplink.model.DynamicLinkManager
import com.obnodex.android.deeplink.model.pojo.DynamicLinkGenerationError
import com.obnodex.android.ui.search.SearchFormData

class DynamicLinkViewModel(application: Application) : AndroidViewModel(application) {

	val loading = MutableLiveData<Boolean>()
	val link = MutableLiveData<String>()
	val error = MutableLiveData<DynamicLinkGenerationError>()


	fun generateDynamicLink(searchFormData: SearchFormData?, campaign: String?) {
		// The old error is cleared before the request; loading turns on only when the manager
		// reports onStarted.
		error.value = null

		DynamicLinkManager.createDynamicLink(
			getApplication(),
			searchFormData,
			campaign,
			object : DynamicLinkManager.DynamicLinkGenerationListener {
				override fun onStarted() {
					loading.value = true
				}

				override fun onCompleted(linkString: String?, error: DynamicLinkGenerationError?) {
					loading.value = false
					link.value = linkString
					// Qualified because the callback parameter named error shadows this field;
					// link and error are posted together.
					this@DynamicLinkViewModel.error.value = error
				}
			})
	}
	
}
