/*
 * Builds a short Firebase Dynamic Link for a flight search and reports either the URL or an error
 * to one listener at a time. createDynamicLink checks connectivity, form data and remote-config
 * values, and reports those failures straight to the caller. Otherwise it stores the listener,
 * raises a request id, starts a 60-second timeout and sends the request. Success, failure and
 * timeout all end through complete or completeWithError, which clear the listener and cancel the
 * timer. Shared state is guarded by this object's monitor, and callbacks from superseded requests
 * are dropped by comparing request ids.
 */
package com.obnodex.android.deeplink.model

import android.content.Context
import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.obnodex.android.R
import com.obnodex.android.deeplink.model.pojo.DynamicLinkGenerationError
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.Utils
import com.obnodex.core.AppPreferences
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

object DynamicLinkManager {

    interface DynamicLinkGenerationListener {
        fun onStarted()

        fun onCompleted(url: String? = null, error: DynamicLinkGenerationError? = null)
    }

    /**
     * Set only while a request is pending. Success, errors and timeouts clear it, so later
     * callbacks for the same request find nothing to notify.
     */
    internal var dynamicLinkListener: DynamicLinkGenerationListener? = null
        private set

    /**
     * Raised once for each request that is actually sent. Callbacks compare the id they captured
     * with it: if request 1 and then request 2 start, request 1's success arrives with id 1 ≠ 2
     * and is ignored.
     */
    private var currentRequestId = 0

    fun createDynamicLink(
        context: Context, formData: SearchFormData?,
        mode: String?, dynamicLinkGenerationListener: DynamicLinkGenerationListener
    ) {

        // These early exits call the passed listener directly, without storing it or starting a
        // timer. Connectivity is checked first, so an offline call with null form data gives
        // INTERNET_ERROR.
        if (!Utils.isOnline(context)) {
            dynamicLinkGenerationListener.onCompleted(null, DynamicLinkGenerationError.INTERNET_ERROR)
            return
        }

        if (formData == null || mode == null) {
            dynamicLinkGenerationListener.onCompleted(null, DynamicLinkGenerationError.MISSING_FORM_DATA)
            return
        }

        val dynamicLinkDomain = AppRemoteConfig.dynamicLinkDomain
        val androidPackageName = AppRemoteConfig.androidPackageName
        val iOsPackageName = AppRemoteConfig.iosPackageName
        val iOsBundleId = AppRemoteConfig.iosBundleId

        if (dynamicLinkDomain.isBlank() || androidPackageName.isBlank() || iOsPackageName.isBlank()) {
            dynamicLinkGenerationListener.onCompleted(null, DynamicLinkGenerationError.UNKNOWN_ERROR)
            return
        }

        // A listener still pending from an earlier request is replaced here and gets no further
        // callback.
        val requestId = synchronized(this) {
            resetTimeout()
            dynamicLinkListener = dynamicLinkGenerationListener
            ++currentRequestId
        }
        // onStarted runs outside the lock.
        dynamicLinkListener?.onStarted()

        FirebaseDynamicLinks.getInstance()
            .createDynamicLink().setLink(DeepLinkParser.buildDeepLinkUri(dynamicLinkDomain, formData))
            .setDynamicLinkDomain(dynamicLinkDomain)
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder(iOsPackageName).setAppStoreId(iOsBundleId).build())
            .setGoogleAnalyticsParameters(
                DynamicLink.GoogleAnalyticsParameters.Builder().setSource("android_app").setMedium("social")
                    .setCampaign(mode).build()
            )
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().setTitle(buildDescription(formData))
                .setDescription(context.getString(R.string.dynamic_link_social_meta_tag_description))
                .setImageUrl(Uri.parse("https://storage.example/share-assets/Cover-1024x500.png")).build())
            .buildShortDynamicLink(2)
            .addOnSuccessListener { result ->
                synchronized(this) {
                    // Inside these lambdas `this` is DynamicLinkManager, so they share the monitor
                    // of the @Synchronized methods; the nested complete or completeWithError call
                    // re-enters it.
                    if (requestId == currentRequestId) DynamicLinkSuccessListener.onSuccess(result)
                }
            }
            .addOnFailureListener { e ->
                synchronized(this) {
                    if (requestId == currentRequestId) DynamicLinkFailureListener.onFailure(e)
                }
            }
    }

    private fun buildDescription(formData: SearchFormData): String {
        return formData.originName + ", " + formData.destinationName
    }

    /**
     * The given error is passed on only while online. For example, SERVER_ERROR while offline
     * reaches the listener as INTERNET_ERROR.
     */
    @Synchronized
    private fun completeWithError(error: DynamicLinkGenerationError) {
        if (Utils.isOnline(AppPreferences.getContext())) {
            dynamicLinkListener?.onCompleted(null, error)
        } else {
            dynamicLinkListener?.onCompleted(null, DynamicLinkGenerationError.INTERNET_ERROR)
        }
        dynamicLinkListener = null
        resetTimeout(true)
    }

    internal fun reportError(error: DynamicLinkGenerationError) {
        completeWithError(error)
    }

    /** After a link was handed on: forgets the listener and cancels the timeout. */
    @Synchronized
    internal fun complete() {
        dynamicLinkListener = null
        resetTimeout(true)
    }

    // timeout handling

    private var timeoutTimer: Timer? = null

    /**
     * Turns a timeout into TIME_OUT.
     */
    private val timeoutCallback = object : TimeoutTask.TimeoutCallback {

        override fun onTimeout() {
            completeWithError(DynamicLinkGenerationError.TIME_OUT)
        }
    }

    internal class TimeoutTask(
        private val callback:
        TimeoutCallback?
    ) : TimerTask() {

        interface TimeoutCallback {
            fun onTimeout()
        }

        override fun run() {
            callback?.onTimeout()
        }
    }

    /**
     * With cancelOnly the pending timer is only stopped. Otherwise each request gets a new Timer,
     * whose task runs on that Timer's own thread after 60 seconds.
     */
    private fun resetTimeout(cancelOnly: Boolean = false) {
        timeoutTimer?.cancel()
        if (cancelOnly) return
        val timer = Timer()
        timeoutTimer = timer
        timer.schedule(TimeoutTask(object : TimeoutTask.TimeoutCallback {
            override fun onTimeout() {
                // The explicit label is needed because a plain `this` here is the anonymous
                // callback. The identity check skips a timer that a newer request has replaced.
                synchronized(this@DynamicLinkManager) {
                    if (timeoutTimer === timer) timeoutCallback.onTimeout()
                }
            }
        }), TimeUnit.SECONDS.toMillis(60))
    }
}
