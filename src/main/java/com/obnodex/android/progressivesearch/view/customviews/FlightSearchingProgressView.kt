/*
 * Determinate progress bar for a running flight search, shown and hidden through
 * SearchingStateView. Each constructor inflates the layout and fixes the bar's maximum at 1000, so
 * setProgress expects values on that scale.
 */
package com.obnodex.android.progressivesearch.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class FlightSearchingProgressView : RelativeLayout, SearchingStateView {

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
        inflater.inflate(R.layout.view_flight_searching_progress, this, true)
        // With a maximum of 1000, a caller passing 250 fills a quarter of the bar, and ProgressBar
        // clamps values outside 0..1000.
        findViewById<ProgressBar>(ViewIds.Id.pbSearching)?.max = 1000
    }

    /**
     * The bar is looked up on each call, so a layout without pbSearching makes this a no-op.
     */
    fun setProgress(value: Int) {
        findViewById<ProgressBar>(ViewIds.Id.pbSearching)?.progress = value
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    // This view doesn't show the result count
    fun setSearchResultCount(value: Int?) {}

}
