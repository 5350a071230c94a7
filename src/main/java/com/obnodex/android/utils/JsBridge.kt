/*
 * Exposes four no-argument methods to WebView JavaScript through @JavascriptInterface, and each
 * call goes straight to the matching BridgeListener callback; these calls arrive on a WebView
 * background thread, not the main thread.
 */
package com.obnodex.android.utils

import android.webkit.JavascriptInterface

class JsBridge(private val listener: BridgeListener) {

    @JavascriptInterface
    fun close() {
        listener.onClose()
    }

    @JavascriptInterface
    fun searchFlights() {
        listener.onSearchFlights()
    }

    @JavascriptInterface
    fun searchHotels() {
        listener.onSearchHotels()
    }

    @JavascriptInterface
    fun openOffers() {
        listener.onOpenOffers()
    }

    interface BridgeListener {
        fun onClose()
        fun onSearchFlights()
        fun onSearchHotels()
        fun onOpenOffers()
    }
}
