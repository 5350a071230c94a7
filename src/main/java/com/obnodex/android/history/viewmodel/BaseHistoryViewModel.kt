/*
 * Turns request failures into user-facing messages on errorEvent for history view models, and
 * gives repository callbacks a shared onError and onRequestStarted shape.
 */
package com.obnodex.android.history.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.trackflight.event.SingleEventLiveData
import com.obnodex.core.NetworkUtils

open class BaseHistoryViewModel(application: Application) : AndroidViewModel(application) {

    interface ErrorListener {
        fun onError(throwable: Throwable?)
    }

    interface CompletionListener : ErrorListener {
        fun onRequestStarted()
    }

    val errorEvent = SingleEventLiveData<String?>()


    /**
     * While online, a non-null throwable is logged to Crashlytics and NetworkUtils.getErrorMessage
     * picks between the two messages; offline, only the network-failure text is posted and nothing
     * is logged.
     */
    protected fun reportError(onlineFailureMessage: String, throwable: Throwable?) {
        val context: Context = getApplication<Application>()
        val networkFailureMessage: String = context.getString(R.string.ticket_search_network_failure)

        if (NetworkUtils.isNetworkAvailable(context)) {
            if (throwable != null) {
                Crashlytics.logException(throwable)
            }
            errorEvent.postValue(NetworkUtils.getErrorMessage(onlineFailureMessage, networkFailureMessage, throwable))
        } else {
            errorEvent.postValue(networkFailureMessage)
        }
    }
}
