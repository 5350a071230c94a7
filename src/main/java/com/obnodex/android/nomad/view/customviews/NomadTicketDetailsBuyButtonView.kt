/*
 * Buy bar that shows a formatted price and an agency label and passes taps on its button to a
 * BuyListener. bindData formats the item's price in the given currency and fills both labels; when
 * either the price or the currency is null it returns without touching the labels, which keep
 * their previous text.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.utils.CurrencyUtils

class NomadTicketDetailsBuyButtonView: FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Despite its name this field holds the BuyListener; while it is null, taps on the buy button
     * do nothing.
     */
    var nomadTicketDetailsBuyButtonView: BuyListener? = null

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_ticket_details_buy, this, true)
        findViewById<Button>(ViewIds.btBuy)?.setOnClickListener {
            nomadTicketDetailsBuyButtonView?.onBuyClick()
        }
    }

    fun setPriceAndAgency(price: String, agency: String) {
        findViewById<TextView>(ViewIds.tvPrice)?.text = price
        findViewById<TextView>(ViewIds.tvAgency)?.text = agency
    }

    fun bindData(itemData: NomadItemData?, currency: String?) {
        val priceValue = itemData?.price
        if (priceValue != null && currency != null) {
            // The whole-number price is passed on as a double and formatted as a whole amount in
            // the given currency.
            val price = CurrencyUtils.formatCurrency(priceValue.toDouble(), currency)
            // The agency label is the same fixed text for every item; only the price depends on
            // itemData.
            setPriceAndAgency(price, "kiwi.com")
        }
    }

    interface BuyListener {
        fun onBuyClick()
    }

}
