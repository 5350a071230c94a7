/*
 * Exposes four WebView JavaScript methods that log and forward to the NavigationListener: goHome
 * calls onHome, the other three call onSearch.
 */
package com.obnodex.android.hotelbooking.model

import android.webkit.JavascriptInterface
import com.obnodex.android.hotelbooking.model.callback.NavigationListener
import com.obnodex.android.utils.Logger

class HomeJsBridge(private val closeListener: NavigationListener) {
    /**
     * The WebView runs these on its own background thread, so the listener calls also happen off
     * the main thread.
     */
    @JavascriptInterface
    fun goHome() {
        Logger.log("goHome()")
        closeListener.onHome()
    }

    @JavascriptInterface
    fun newSearch() {
        Logger.log("newSearch()")
        closeListener.onSearch()
    }

    @JavascriptInterface
    fun editSearch() {
        Logger.log("editSearch(")
        closeListener.onSearch()
    }

    @JavascriptInterface
    fun noResultsChangeDates() {
        Logger.log("noResultsChangeDates(")
        closeListener.onSearch()
    }
}
