package com.obnodex.android.progressivesearch.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds

/**
 * View that shows when all search results were hidden from user and shows reset button
 */

class FilteredEmptyResultsView(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        initViews()
    }

    /**
     * Initializes all views inside [FilteredEmptyResultsView]
     */
    private fun initViews() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Attaching to this view makes the layout's children direct children of this LinearLayout,
        // so the vertical, centred settings above apply to them.
        LayoutInflater.from(context).inflate(R.layout.view_filtered_empty_results, this, true)
    }

    /**
     * Use to set reset button click listener
     * @param listener listens to reset button click event
     */
    fun setOnResetButtonClickListener(listener: View.OnClickListener) {
        // If the layout has no reset button, the listener is silently dropped.
        findViewById<Button>(ViewIds.Id.btnResetFilters)?.setOnClickListener(listener)
    }

    /**
     * Use to set number of hidden results in the searches message
     * @param hiddenCount number of hidden results
     */
    fun setHiddenResultsCount(hiddenCount: Int?) {
        // A null count is shown as 0 rather than passing null into the format string.
        findViewById<TextView>(ViewIds.Id.tvResultsHidden)?.text =
            resources.getString(R.string.filter_results_hidden, hiddenCount ?: 0)
    }

    /**
     * Use to set visibility of [FilteredEmptyResultsView]
     * @param isVisible - visibility of [FilteredEmptyResultsView]
     */
    fun setViewVisible(isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
