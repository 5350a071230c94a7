/*
 * Callbacks through which a ticket purchase reports its start, the booking URL, or a failure.
 */
package com.obnodex.android.progressivesearch.model

interface BuyFlightTicketListener {
    fun onBuyProcessStarted()
    fun onSuccess(url: String)
    fun onFailed(error: SearchError)
}
