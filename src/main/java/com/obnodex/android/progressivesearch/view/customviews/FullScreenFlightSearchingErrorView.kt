/*
 * Full-screen error state built on GenericInfoView. setError uses the connectionError flag to
 * choose between a no-internet and a not-found presentation, passing the holder's message, button
 * text and a retry listener. setConnectionError must run before setError for the choice to apply.
 * hideError clears the content and hides the view.
 */
package com.obnodex.android.progressivesearch.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obnodex.android.ui.view.GenericInfoView

class FullScreenFlightSearchingErrorView : GenericInfoView, SearchErrorView {

    private var connectionError: Boolean = false

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
    }

    fun setConnectionError(connectionError: Boolean) {
        this.connectionError = connectionError
    }

    /**
     * Adapts the holder's optional ErrorAction to GenericInfoView's button callback, so with no
     * action set a click does nothing.
     */
    class RetryListener(
        private val holder: SearchErrorView.ErrorHolder
    ) : GenericInfoView.OnButtonClickListener {
        override fun onClick() {
            holder.flightSearchingErrorViewListener?.onRetry()
        }
    }

    override fun setError(holder: SearchErrorView.ErrorHolder?) {
        if (holder == null) return
        val listener = RetryListener(holder)
        if (connectionError) showNoInternet(holder.errorMessage, holder.buttonText, listener)
        else showNotFound(holder.errorMessage, holder.buttonText, listener)
        visibility = View.VISIBLE
    }

    override fun hideError() {
        clear()
        visibility = View.GONE
    }
}
