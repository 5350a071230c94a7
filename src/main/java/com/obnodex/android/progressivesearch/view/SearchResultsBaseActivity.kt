/*
 * Turns a search error or a progress status into what the search result screens show. showError
 * chooses between the inline error view and the full-screen one and hides the other. It then
 * passes the chosen view to showErrorState, which picks the message and button label for each
 * SearchError and connects the button to ErrorActions. updateProgressBar shows or hides the
 * searching view based on shouldShowProgressBar. Every view and callback parameter may be null,
 * and each call on one is skipped when it is null.
 */
package com.obnodex.android.progressivesearch.view

import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus.SEARCHING
import com.obnodex.android.progressivesearch.model.SearchError
import com.obnodex.android.progressivesearch.model.SearchError.FAILED_TO_GET_SEARCH_ID
import com.obnodex.android.progressivesearch.model.SearchError.NETWORK_ERROR
import com.obnodex.android.progressivesearch.model.SearchError.NETWORK_TIME_OUT
import com.obnodex.android.progressivesearch.model.SearchError.NO_DATA_FOUND
import com.obnodex.android.progressivesearch.model.SearchError.NO_SEARCH_ID_FOUND
import com.obnodex.android.progressivesearch.model.SearchError.SEARCH_PARAMS_NOT_FOUND
import com.obnodex.android.progressivesearch.model.SearchError.SERVER_ERROR
import com.obnodex.android.progressivesearch.model.SearchError.TIME_OUT
import com.obnodex.android.progressivesearch.model.SearchError.UN_CAUGHT_ERROR
import com.obnodex.android.progressivesearch.model.SearchError.WRONG_SIGNATURE
import com.obnodex.android.progressivesearch.view.customviews.FullScreenFlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.SearchErrorView
import com.obnodex.android.progressivesearch.view.customviews.SearchingStateView
import com.obnodex.core.ToastUtils

abstract class SearchResultsBaseActivity : BaseActivity() {

    /**
     * Callbacks behind the error view's button: NO_DATA_FOUND routes to onChange, and every other
     * error that sets a message routes to onRetry.
     */
    interface ErrorActions {
        fun onRetry()
        fun onChange()
    }

    private fun showToast(msg: String) {
        ToastUtils.show(this, msg)
    }

    protected fun showError(
        state: SearchError?,
        useToast: Boolean,
        useFullScreenError: Boolean,
        errorView: SearchErrorView?,
        fullScreenErrorView: FullScreenFlightSearchingErrorView?,
        actions: ErrorActions?,
    ) {
        // In full-screen mode the inline view is hidden and useToast is ignored, because
        // showErrorState receives false, so no toast appears.
        if (useFullScreenError) {
            errorView?.hideError()
            // Only NETWORK_ERROR counts as a connection error here, so NETWORK_TIME_OUT and a null
            // state both pass false.
            fullScreenErrorView?.setConnectionError(SearchError.NETWORK_ERROR == state)
            // The full-screen view is passed where a SearchErrorView is expected, so it gets the
            // same messages and button wiring as the inline view.
            showErrorState(state, false, fullScreenErrorView, actions)
        } else {
            fullScreenErrorView?.hideError()
            showErrorState(state, useToast, errorView, actions)
        }
    }

    protected fun showErrorState(
        errorState: SearchError?,
        useToast: Boolean,
        errorView: SearchErrorView?,
        actions: ErrorActions?,
    ) {
        // Each branch sets the view's text and button label from string resources and wraps the
        // matching ErrorActions call in the view's single ErrorAction.
        when (errorState) {
            // These six errors share the generic failure text and a retry button.
            FAILED_TO_GET_SEARCH_ID,
            NO_SEARCH_ID_FOUND,
            UN_CAUGHT_ERROR,
            TIME_OUT,
            WRONG_SIGNATURE,
            SERVER_ERROR -> {
                // The toast repeats the view's text and still shows when errorView is null.
                if (useToast) {
                    showToast(getString(R.string.ticket_search_failed))
                }
                errorView?.setError(
                    SearchErrorView.ErrorHolder(
                        getString(R.string.ticket_search_failed),
                        getString(R.string.retry),
                        object : SearchErrorView.ErrorAction {
                            // actions is read when the button is tapped, so a null actions makes
                            // the button do nothing.
                            override fun onRetry() {
                                actions?.onRetry()
                            }
                        },
                    ),
                )
            }

            // Same text and retry button as the group above, but no toast is shown here even when
            // useToast is true.
            SEARCH_PARAMS_NOT_FOUND -> {
                errorView?.setError(
                    SearchErrorView.ErrorHolder(
                        getString(R.string.ticket_search_failed),
                        getString(R.string.retry),
                        object : SearchErrorView.ErrorAction {
                            override fun onRetry() {
                                actions?.onRetry()
                            }
                        },
                    ),
                )
            }

            NO_DATA_FOUND -> {
                if (useToast) {
                    showToast(getString(R.string.ticket_search_no_data_found))
                }
                errorView?.setError(
                    SearchErrorView.ErrorHolder(
                        getString(R.string.ticket_search_no_data_found),
                        getString(R.string.change),
                        object : SearchErrorView.ErrorAction {
                            // The view's only callback is onRetry, so for this error it is routed
                            // to actions.onChange, matching the change label.
                            override fun onRetry() {
                                actions?.onChange()
                            }
                        },
                    ),
                )
            }

            // Both network errors share the network-failure text and a retry button.
            NETWORK_TIME_OUT,
            NETWORK_ERROR -> {
                if (useToast) {
                    showToast(getString(R.string.ticket_search_network_failure))
                }
                errorView?.setError(
                    SearchErrorView.ErrorHolder(
                        getString(R.string.ticket_search_network_failure),
                        getString(R.string.retry),
                        object : SearchErrorView.ErrorAction {
                            override fun onRetry() {
                                actions?.onRetry()
                            }
                        },
                    ),
                )
            }

            else -> {
                // Reached for a null state and for any SearchError not listed above; it clears the
                // view and shows no toast.
                errorView?.hideError()
            }
        }
    }

    /**
     * Takes its decision from shouldShowProgressBar; a null progressView makes this a no-op.
     */
    protected fun updateProgressBar(
        status: FlightSearchingStatus?,
        progressView: SearchingStateView?,
        searchingOnly: Boolean = false,
    ) {
        if (shouldShowProgressBar(status, searchingOnly)) {
            progressView?.show()
        } else {
            progressView?.hide()
        }
    }

    // With searchingOnly, a partially displayable result no longer keeps the progress bar visible.
    protected fun shouldShowProgressBar(
        status: FlightSearchingStatus?,
        searchingOnly: Boolean = false,
    ): Boolean = if (searchingOnly) {
        // A null status compares unequal to SEARCHING, so it gives false. For example,
        // READY_TO_PARTIALLY_DISPLAY gives false here but true below.
        status == SEARCHING
    } else {
        // A null status falls back to false through the elvis operator, and any status other than
        // the two listed also gives false.
        status?.let {
            it == SEARCHING || it == READY_TO_PARTIALLY_DISPLAY
        } ?: false
    }
}
