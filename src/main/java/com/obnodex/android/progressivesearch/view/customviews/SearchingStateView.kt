/*
 * Show and hide contract that the searching-state views map to VISIBLE and GONE.
 */
package com.obnodex.android.progressivesearch.view.customviews

interface SearchingStateView {

    fun show()

    fun hide()

}
