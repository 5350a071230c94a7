/*
 * Status line for a flight search. setSearchResultCount shows a generic searching text until a
 * non-zero count arrives, then a count message built from a string resource. show and hide toggle
 * the whole view for SearchingStateView, and the divider setters toggle separators in the inflated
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

class FlightSearchingView : RelativeLayout, SearchingStateView {

    /**
     * Loaded on the first non-zero count and reused afterwards.
     */
    private val countString by lazy {
        resources.getString(R.string.searched_count)
    }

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
        inflater.inflate(R.layout.view_flight_searching, this, true)
    }

    fun setSearchResultCount(value: Int?) {
        findViewById<TextView>(ViewIds.Id.tvStatus)?.text = formatCount(value)
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    /**
     * The count goes in by replacing each literal %s in the resource, not through String.format.
     * For example, 12 turns a template such as "%s found" into "12 found", while null and 0 both
     * give the searching text.
     */
    private fun formatCount(value: Int?) =
        if (value == null || value == 0) resources.getString(R.string.searching)
        else countString.replace("%s", value.toString())

    fun setTopDividerVisible(isVisible: Boolean) {
        findViewById<View>(ViewIds.Id.topDivider)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setBottomDividerVisible(isVisible: Boolean) {
        findViewById<View>(ViewIds.Id.bottomDivider)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

}
