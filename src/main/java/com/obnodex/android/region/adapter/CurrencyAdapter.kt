/*
 * Lists currencies in a RecyclerView with the code shown plainly and the display name highlighted
 * against the search text, passing taps to an OnCurrencyClickListener. Binding puts the Currency
 * in the row's tag, and the click handler set up once per view holder reads it back, so recycled
 * rows report their current item.
 */
package com.obnodex.android.region.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.region.model.Currency
import com.obnodex.android.utils.Utils

class CurrencyAdapter(private val mCurrencies: List<Currency>,
                      private val searchText: String,
                      private val onItemClickListener: OnCurrencyClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCurrencyClickListener {
        fun onCurrencyClick(currency: Currency)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_currency_item, parent, false)
        return CurrencyViewHolder(view, onItemClickListener)
    }

    override fun getItemCount(): Int =
        mCurrencies.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is always a CurrencyViewHolder, since onCreateViewHolder builds no other type.
        val currencyHolder = holder as CurrencyViewHolder

        val item = mCurrencies[position]

        currencyHolder.codeView.text = item.code
        Utils.highlightMatch(
            searchText,
            item.getDisplayName(),
            currencyHolder.nameView,
            R.color.code_color_default
        )
        // The tag must be set on every bind; without it a recycled row would report the currency
        // it showed before.
        currencyHolder.itemView.tag = item
    }

    inner class CurrencyViewHolder(itemView: View, onItemClickListener: OnCurrencyClickListener)
        : RecyclerView.ViewHolder(itemView) {

        val codeView: TextView = itemView.findViewById(R.id.textCurrencyCode)
        val nameView: TextView = itemView.findViewById(R.id.textCurrencyName)

        init {
            itemView.setOnClickListener {
                // If the tag is not a Currency the cast gives null and nothing is reported.
                val currency = it?.tag as? Currency
                currency?.let { onItemClickListener.onCurrencyClick(it) }
            }
        }
    }
}
