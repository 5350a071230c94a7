/*
 * Inline error panel for a failed flight search. Each constructor inflates the same error layout
 * into this view. setError then fills the message and the retry button from an ErrorHolder and
 * makes the panel visible. Tapping retry calls the holder's onRetry and then hides the panel,
 * while hideError hides it directly. The divider setters toggle separators inside the inflated
 * layout.
 */
package com.obnodex.android.progressivesearch.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class FlightSearchingErrorView : RelativeLayout, SearchErrorView {

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_flight_search_error, this, true)
    }

    /**
     * A null holder leaves text, listener and visibility unchanged, so a hidden panel stays
     * hidden.
     */
    override fun setError(holder: SearchErrorView.ErrorHolder?) {
        if (holder == null) return
        findViewById<TextView>(ViewIds.Id.tvErrorMessage)?.text = holder.errorMessage
        findViewById<TextView>(ViewIds.Id.btRetry)?.text = holder.buttonText
        // The click listener is replaced on each call, so only the latest holder's action runs.
        findViewById<TextView>(ViewIds.Id.btRetry)?.setOnClickListener {
            holder.flightSearchingErrorViewListener?.onRetry()
            visibility = View.GONE
        }
        visibility = View.VISIBLE
    }

    override fun hideError() {
        visibility = View.GONE
    }

    fun setTopDividerVisible(isVisible: Boolean) {
        findViewById<View>(ViewIds.Id.topDivider)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setBottomDividerVisible(isVisible: Boolean) {
        findViewById<View>(ViewIds.Id.bottomDivider)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
