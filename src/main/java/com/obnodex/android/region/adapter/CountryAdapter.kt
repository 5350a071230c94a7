/*
 * Lists countries in a RecyclerView, showing each name with the search text highlighted and a flag
 * image fetched by Glide, and passes taps to an OnCountryClickListener. Binding stores the row's
 * Country in the item view's tag. The click handler is installed once per view holder and reads
 * that tag, so a recycled row reports whichever country it currently shows.
 */
package com.obnodex.android.region.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnodex.android.R
import com.obnodex.android.region.model.Country
import com.obnodex.android.utils.CountryFlags
import com.obnodex.android.utils.Utils

class CountryAdapter(private val context: Context,
                     private val mCountries: List<Country>,
                     private val searchString: String,
                     private val onItemClickListener: OnCountryClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCountryClickListener {
        fun onCountryClick(country: Country)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_country_item, parent, false)
        return CountryViewHolder(view, onItemClickListener)
    }

    override fun getItemCount(): Int =
        mCountries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder ignores viewType and always builds a
        // CountryViewHolder.
        val currencyHolder = holder as CountryViewHolder

        val item = mCountries[position]

        Utils.highlightMatch(
            searchString, item.displayName, currencyHolder.nameView,
            R.color.code_color_default
        )

        // The placeholder shows until the flag loads, and a new load into the same recycled view
        // replaces any earlier one.
        Glide
            .with(context)
            .load(CountryFlags.getFlagUrl(context, item.code))
            .placeholder(R.drawable.ff_mini_placeholder)
            .centerCrop()
            .into(currencyHolder.flagView)

        currencyHolder.itemView.tag = item
    }

    inner class CountryViewHolder(itemView: View, onItemClickListener: OnCountryClickListener)
        : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.tvCountryName)
        val flagView: ImageView = itemView.findViewById(R.id.ivCountryFlag)

        init {
            itemView.setOnClickListener {
                // A missing or non-Country tag makes this null, and the tap is then ignored.
                val country = it?.tag as? Country
                country?.let { onItemClickListener.onCountryClick(it) }
            }
        }
    }
}
