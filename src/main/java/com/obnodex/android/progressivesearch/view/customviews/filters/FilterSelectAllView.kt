/*
 * Shows a horizontal row, inflated from filter_select_all_view, with a label and a checkbox,
 * padded top and bottom by the filter container spacing. The CheckableFilterView base drives it in
 * two ways: setCheckedText copies an item's checked state onto the checkbox, and getCheckBox
 * returns that same checkbox. setText changes only the label.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class FilterSelectAllView(context: Context) : CheckableFilterView(context) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.filter_select_all_view, this, true)
        orientation = HORIZONTAL
        applyPadding()
    }

    private fun applyPadding() {
        val padding = resources.getDimension(R.dimen.filter_container_spacing).toInt()
        setPadding(0, padding, 0, padding)
    }

    fun setText(text: String) {
        // If the id is absent, findViewById returns null and the label stays as it was.
        findViewById<TextView>(ViewIds.Id.tvSelectAllItem)?.text = text
    }

    override fun setCheckedText(checkedText: CheckedFilterItem) {
        findViewById<AppCompatCheckBox>(ViewIds.Id.cbSelectAllItem)?.isChecked = checkedText.isChecked
    }

    override fun getCheckBox(): CheckBox? {
        return findViewById<AppCompatCheckBox>(ViewIds.Id.cbSelectAllItem)
    }
}
