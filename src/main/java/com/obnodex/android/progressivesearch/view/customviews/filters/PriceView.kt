package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.utils.CurrencyUtils

/**
 * A range view component for selecting a price range with currency conversion support
 */
class PriceView(
    context: Context,
    attrs: AttributeSet
) : BaseRangeBarView(context, attrs) {

    // Currency rates used when formatting prices
    private var currencyRates: Map<String, Double>? = null
    
    /**
     * Set up the price range with currency rates for conversion
     *
     * @param rates Map of currency rates for conversion
     * @param onChangeListener Callback for when range values change
     */
    fun setPriceRange(
        min: Int,
        max: Int,
        selected: Int,
        rates: Map<String, Double>?,
        onChangeListener: BaseRangeBarView.OnValueChangeListener
    ) {
        currencyRates = rates
        setRange(min, max, selected, onChangeListener)
    }

    override fun updateValueText(selected: Int) {
        findViewById<TextView>(ViewIds.tvValues)?.also {
            val context = context
            val formatString = context.resources.getString(R.string.filters_price)
            val value = formatString.format(setSelectedMax(selected))
            it.text = value.trim()
        }
    }
    
    override fun updateLabels() {
        findViewById<TextView>(ViewIds.tvMinValue)?.text = setSelectedMax(min)
        findViewById<TextView>(ViewIds.tvMaxValue)?.text = setSelectedMax(max)
    }

    /**
     * Format the price in the saved currency using the currency rates
     */
    private fun setSelectedMax(selected: Int): String {
        val preferredCurrency = CurrencyUtils.getSavedCurrencyCode(context)
        return CurrencyUtils.formatConverted(
            selected.toLong(),
            preferredCurrency,
            currencyRates
        )
    }
}
