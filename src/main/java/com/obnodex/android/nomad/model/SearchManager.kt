/*
 * Runs one nomad search at a time as a singleton and broadcasts its lifecycle to registered
 * listeners. prepare stores the form and resets sort, filters and state. search then reads those
 * settings, sends the repository request and drives a time-based progress value from 0 toward 1000
 * with a ValueAnimator. Both results and errors go through animateToEnd, which finishes the bar
 * before state, response or error are published. Listeners therefore see progress reach 1000
 * before READY_TO_DISPLAY or ERROR. All steps share the single progressAnimator field, so prepare
 * and search cancel the previous animator first.
 */
package com.obnodex.android.nomad.model

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.crashlytics.android.Crashlytics
import com.obnodex.android.nomad.model.pojo.Extras
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import com.obnodex.android.region.model.Country
import com.obnodex.android.sync.UserSyncManager
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import java.io.IOException
import java.util.HashSet
import java.util.concurrent.TimeUnit

object SearchManager {
    /**
     * Null entries are accepted and skipped by the notify helpers, and since this is a HashSet,
     * adding the same listener twice registers it once.
     */
    private val nomadSearchListeners by lazy { HashSet<SearchListener2?>() }
    private val nomadResultsRepository by lazy { SearchRepository() }

    var formData: NomadSearchFormData? = null
        get
        private set

    var state: SearchState = SearchState.IDLE
        get
        private set

    var response: NomadSearchResponse? = null
        get
        private set

    private var error: SearchError2? = null

    var itemData: NomadItemData? = null
        get
        private set

    private var itemKey: String? = null

    /**
     * Maps repository outcomes to SearchError2. IO failures become NETWORK_ERROR and are not sent
     * to Crashlytics, while other throwables become SERVER_ERROR and are logged.
     */
    private val searchCallback = object: SearchRepository.SearchListener2 {
        override fun onSuccess(response: NomadSearchResponse) {
            handleResults(response)
        }

        override fun onNoResults() {
            reportError(SearchError2.NO_DATA_FOUND)
        }

        override fun onError(error: Throwable) {
            val searchError = if (error is IOException) SearchError2.NETWORK_ERROR else SearchError2.SERVER_ERROR
            reportError(searchError)
            logError(error)
        }
    }

    private fun logError(error: Throwable) {
        if (error !is IOException) {
            Crashlytics.logException(error)
        }
    }

    /**
     * Call before search. It stops the bar, reverts sort and filters to their defaults and clears
     * the old response and error, but does not notify listeners of the IDLE state.
     */
    fun prepare(data: NomadSearchFormData) {
        cancelProgressAnimation()
        this.formData = data
        SearchConfigHolder.resetConfig()
        NomadFilterStore.resetFilterData()
        this.state = SearchState.IDLE
        this.response = null
        this.error = null
    }

    fun search(context: Context) {
        
        val data = formData
        if (data != null) {

            cancelProgressAnimation()

            // Listeners hear SEARCHING before the request is sent and before the bar starts.
            state = SearchState.SEARCHING
            notifyStateChanged()
            error = null
            // Sort key and filter params are read at search time, so changes made after prepare
            // are included.
            val configKey = SearchConfigHolder.configKey
            val vehicleTypeParam = NomadFilterStore.getVehicleTypeParam()
            val maxStopOverParam = NomadFilterStore.getMaxStopOverParam()
            val currencyCode = CurrencyUtils.getSavedCurrencyCode(context)
            val localeTag = TripFormatter.getLocaleTag(context)
            val extras = Extras(UserSyncManager.getOrCreateDeviceId(), "android")
            val countryCode = Country.getCurrentCountry().code.lowercase()
            nomadResultsRepository.search(context, data, configKey, vehicleTypeParam, maxStopOverParam, currencyCode, localeTag,
                extras, countryCode, searchCallback)

            startProgressAnimation(0)

        } else {
            // reportError sets ERROR again and notifies listeners only after the bar has animated
            // to the end.
            this.state = SearchState.ERROR
            reportError(SearchError2.FORM_DATA_NOT_FOUND)
        }

    }

    private fun reportError(searchError: SearchError2) {
        animateToEnd {
            cancelProgressAnimation()
            error = searchError
            notifyError(searchError)
            state = SearchState.ERROR
            notifyStateChanged()

            // Network errors are left out of the analytics counter, just as logError leaves
            // IOException out of Crashlytics.
            if (searchError != SearchError2.NETWORK_ERROR) {
                Analytics.getInstance().logCountersSelected("nomad_search_error_$searchError")
            }
        }
    }

    private fun notifyError(searchError: SearchError2) = nomadSearchListeners.forEach { it?.onError(searchError) }

    private fun notifyResults(response: NomadSearchResponse) = nomadSearchListeners.forEach { it?.onResults(response) }

    private fun notifyStateChanged() = nomadSearchListeners.forEach { it?.onStateChanged(state) }

    private fun notifyProgress(progress: Int) = nomadSearchListeners.forEach { it?.onProgress(progress) }

    fun addListener(listener: SearchListener2?) {
        nomadSearchListeners.add(listener)
    }

    fun removeListener(listener: SearchListener2?) {
        nomadSearchListeners.remove(listener)
    }

    private var progressAnimator: ValueAnimator? = null

    private fun startProgressAnimation(from: Int) {
        // The first pass runs from 0 to 500 over 18 seconds, accelerating, and repeats without end
        // until cancelled.
        progressAnimator = ValueAnimator.ofInt(from, 500).apply {
            duration = TimeUnit.SECONDS.toMillis(18)
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateInterpolator()
            addUpdateListener { notifyProgress(currentProgress()) }
            addListener(object: AnimatorListenerAdapter() {
                // Each repeat covers 40% of the remaining way to the end, slowing down.
                override fun onAnimationRepeat(animation: Animator) {
                    val cp = currentProgress()
                    // For example, a pass ending at 500 retargets to 500 + 0.4 * 500 = 700, then
                    // 820, then 892, so the bar nears 1000 without reaching it.
                    val to = cp + 0.4 * (1000 - cp)
                    progressAnimator?.setIntValues(cp, to.toInt())
                    progressAnimator?.interpolator = DecelerateInterpolator()
                }
            })
            start()
        }
    }

    private fun cancelProgressAnimation() {
        // Update and end listeners are removed first so no progress or end event follows the cancel.
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.removeAllListeners()
        progressAnimator?.cancel()
        progressAnimator = null
    }

    /**
     * Public, so a response can also be published directly; it takes the same end-of-bar path as
     * repository results.
     */
    fun handleResults(nomadSearchResponse: NomadSearchResponse) {
        animateToEnd {
            state = SearchState.READY_TO_DISPLAY
            response = nomadSearchResponse
            notifyStateChanged()
            notifyResults(nomadSearchResponse)
        }
    }

    /**
     * Below 1000 it replaces the animator with a 500 ms run from the current value to 1000 and
     * calls action when that run ends; otherwise it calls action at once. A prepare or search
     * during those 500 ms removes the end listener through cancelProgressAnimation, so the pending
     * action never runs.
     */
    private fun animateToEnd(action: () -> Unit) {
        val cp = currentProgress()
        if (cp < 1000) {
            progressAnimator?.cancel()
            progressAnimator = ValueAnimator.ofInt(cp, 1000).apply {
                duration = 500
                addUpdateListener { notifyProgress(currentProgress()) }
                addListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) = action()
                })
                start()
            }
        } else {
            action()
        }
    }

    private fun currentProgress(): Int {
        // Falls back to 0 when there is no animator or its value is not an Int, so animateToEnd
        // then runs a full 0 to 1000 pass.
        val cp = progressAnimator?.animatedValue
        return if (cp is Int) {
            cp
        } else {
            0
        }
    }

    /**
     * Replaces the form without the resets that prepare performs.
     */
    fun setFormData(nomadSearchFormData: NomadSearchFormData?) {
        formData = nomadSearchFormData
    }

    fun setItem(nomadItemData: NomadItemData, key: String?) {
        this.itemData = nomadItemData
        this.itemKey = key
    }

}
