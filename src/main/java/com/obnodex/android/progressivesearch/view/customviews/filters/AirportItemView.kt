/*
 * Shows one airport as a checkable filter row with city, IATA code and airport name. Unlike the
 * agency and airline rows, it sets no orientation or padding, so it keeps what the inflated layout
 * and LinearLayout defaults give.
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

class AirportItemView(
    context: Context,
    attrs: AttributeSet? = null
) : CheckableFilterView(context, attrs) {

    init {
        setUpView(context)
    }

    private fun setUpView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_filter_airport_item,
            this,
            true
        )
    }

    override fun setCheckedText(checkedText: CheckedFilterItem) {
        super.setCheckedText(checkedText)
        // The item's name goes into tvCity, the same view setCityName writes, so whichever of the
        // two runs last decides the shown city text.
        findViewById<TextView>(ViewIds.tvCity)?.text = checkedText.name
        findViewById<AppCompatCheckBox>(ViewIds.cbItem)?.isChecked = checkedText.isChecked
    }

    fun setIata(iata: String?) {
        findViewById<TextView>(ViewIds.tvIata)?.text = iata
    }

    fun setCityName(cityName: String?) {
        findViewById<TextView>(ViewIds.tvCity)?.text = cityName
    }

    fun setAirportText(airportText: String?) {
        findViewById<TextView>(ViewIds.tvAirport)?.text = airportText
    }

    override fun getCheckBox(): CheckBox? {
        return findViewById<AppCompatCheckBox>(ViewIds.cbItem)
    }
}
