/*
 * Activity that resolves an incoming intent through Firebase Dynamic Links and hands the resulting
 * URI to the shared deep-link view model. It overrides screen logging and intent handling from
 * DeepLinkRouterActivity. handleIntent marks the view model as loading, and the asynchronous
 * lookup then ends in one of two listeners. A link is routed; a missing link, a thrown error or a
 * failed lookup clears loading and sets an error chosen by connectivity. A null intent closes the
 * screen at once.
 */
package com.obnodex.android.deeplink.view

import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.obnodex.android.deeplink.viewmodel.DeepLinkSearchViewModel.SearchError
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics

class DynamicLinkRouterActivity : DeepLinkRouterActivity() {

    override fun logScreenShown() {
        Analytics.getInstance()
            .logEvent("show_dynamic_link_router_screen")
        Analytics.getInstance()
            .setCurrentScreen(this, "dynamic_link_router", DynamicLinkRouterActivity::class.java.simpleName)
    }

    override fun handleIntent(intent: Intent?) {
        intent?.let {
            // Setting loading and clearing any earlier error before the lookup keeps a repeated
            // call from showing a stale error.
            deepLinkRouterViewModel.setLoading(true)
            deepLinkRouterViewModel.setError(null)
            // getDynamicLink returns a Task, so the result arrives later in the listeners below.
            val pendingDynamicLinkData = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)

            pendingDynamicLinkData
                .addOnSuccessListener(this, object : OnSuccessListener<PendingDynamicLinkData> {
                    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                        handleDynamicLink(pendingDynamicLinkData)
                    }

                    fun handleDynamicLink(pendingDynamicLinkData: PendingDynamicLinkData?) {

                        // Loading is cleared first so that every exit, routed or failed, leaves it
                        // false.
                        deepLinkRouterViewModel.setLoading(false)

                        // Any Throwable from reading the link or from handleDeepLink is logged and
                        // then falls through to the lookup error.
                        try {
                            if (pendingDynamicLinkData != null) {
                                val deepLink = pendingDynamicLinkData.link
                                if (deepLink != null) {
                                    deepLinkRouterViewModel.handleDeepLink(deepLink)
                                    return
                                }
                            }
                        } catch (e: Throwable) {
                            Crashlytics.logException(e)
                        }

                        // Reached when the data is null, its link is null, or an exception was
                        // caught. Only a routed link returns early.
                        showLookupError()
                    }
                })
                .addOnFailureListener(this, object : OnFailureListener {
                    // A failed lookup gets the same connectivity-based error as a missing link.
                    override fun onFailure(e: Exception) {
                        deepLinkRouterViewModel.setLoading(false)
                        showLookupError()
                    }
                })

        } ?: run {
            // With no intent there is nothing to resolve, so the activity closes.
            finish()
        }
    }

    private fun showLookupError() {
        // Offline is reported as INTERNET_ERROR. Anything else, including a missing link while
        // online, is SERVER_ERROR.
        val error = if (Utils.isOnline(this)) SearchError.SERVER_ERROR else SearchError.INTERNET_ERROR
        deepLinkRouterViewModel.error.value = error
    }
}
