/*
 * Contract for the error views: setError shows a message with a retry action, and hideError
 * removes it.
 */
package com.obnodex.android.progressivesearch.view.customviews

interface SearchErrorView {

    fun setError(holder: ErrorHolder?)

    fun hideError()

    data class ErrorHolder(
        val errorMessage: String,
        val buttonText: String,
        val flightSearchingErrorViewListener: ErrorAction?
    )

    interface ErrorAction {
        fun onRetry()
    }

}
