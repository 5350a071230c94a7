/*
 * Shows one agency as a checkable filter row: it inflates its layout into itself, lays it out
 * horizontally with vertical padding, and fills the name and checkbox from a CheckedFilterItem.
 * The inherited click handler flips the checkbox returned by getCheckBox, so that method and
 * setCheckedText must point at the same cbItem view.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.obnodex.android.ViewIds
import com.obnodex.android.R

class AgencyItemView(
    context: Context,
    attrs: AttributeSet? = null
) : CheckableFilterView(context, attrs) {

    init {
        setUpView(context)
    }

    private fun setUpView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_filter_agency_item,
            this,
            true
        )
        orientation = HORIZONTAL
        setupPadding()
    }

    private fun setupPadding() {
        // getDimension gives pixels as a float and toInt truncates, so 12.75 becomes 12.
        val padding = resources.getDimension(R.dimen.filter_container_spacing).toInt()
        setPadding(0, padding, 0, padding)
    }

    override fun setCheckedText(checkedText: CheckedFilterItem) {
        super.setCheckedText(checkedText)
        findViewById<TextView>(ViewIds.tvItem)?.text = checkedText.name
        findViewById<AppCompatCheckBox>(ViewIds.cbItem)?.isChecked = checkedText.isChecked
    }

    override fun getCheckBox(): CheckBox? {
        return findViewById<AppCompatCheckBox>(ViewIds.cbItem)
    }
}
