/*
 * Shows one airline as a checkable filter row with its name, checkbox and logo. The layout is
 * inflated into the view itself, so the lookups in the setters only find children after init has
 * run. Clicks are handled by the base class, which flips cbItem and the stored item together.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.utils.Utils

class AirlineItemView(
    context: Context,
    attrs: AttributeSet? = null,
) : CheckableFilterView(context, attrs) {

    init {
        setUpView(context)
    }

    private fun setUpView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_filter_airline_item,
            this,
            true
        )
        orientation = HORIZONTAL
        setupPadding()
    }

    private fun setupPadding() {
        val padding = resources.getDimension(R.dimen.filter_container_spacing).toInt()
        setPadding(0, padding, 0, padding)
    }

    override fun setCheckedText(checkedText: CheckedFilterItem) {
        // Calling super first stores the item, so later clicks update its isChecked field.
        super.setCheckedText(checkedText)
        findViewById<TextView>(ViewIds.tvItem)?.text = checkedText.name
        findViewById<AppCompatCheckBox>(ViewIds.cbItem)?.isChecked = checkedText.isChecked
    }

    fun setAirlineLogo(airlineCode: String?) {
        // The URL is built from the density-based icon size and the airline code, which is passed
        // on even when null. Glide shows a grey colour placeholder until the image loads.
        val logoUrl = Utils.getAirlineLogoUrl(Utils.getIconSizeForDensity(context), airlineCode)
        Glide
            .with(context)
            .load(logoUrl)
            .placeholder(R.color.grey_B3BDBDBD)
            .into(findViewById<AppCompatImageView>(ViewIds.ivAirlineImage))
    }

    override fun getCheckBox(): CheckBox? {
        return findViewById<AppCompatCheckBox>(ViewIds.cbItem)
    }
}
