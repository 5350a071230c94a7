/*
 * Wraps the view_sort_item layout in a FrameLayout and exposes only two setters, one for the
 * option text and one for its checked state, both applied to the same tvSortOption view.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.obnodex.android.R
import kotlinx.android.synthetic.main.view_sort_item.view.*

class SortItemView(context: Context) : FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_sort_item, this, true)
    }

    fun setItemText(itemText: String) {
        tvSortOption?.text = itemText
    }

    fun setChecked(isChecked: Boolean) {
        tvSortOption?.isChecked = isChecked
    }
}
