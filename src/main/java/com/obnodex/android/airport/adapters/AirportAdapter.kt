/*
 * Feeds a RecyclerView of airports for a picker. The owner pushes the list, search term, loading
 * flag and empty message through the setters, and each setter redraws the whole list. Row count
 * and row type come from that state alone, so the list is either all airport rows or a single
 * status row. Airport rows highlight the search term and pass taps to the listener given at
 * construction.
 */
package com.obnodex.android.airport.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.airport.model.AirportData
import com.obnodex.android.utils.Utils

/**
 * Airport picker list. With no airports to show, a single row shows the loading spinner or the
 * empty message instead.
 */
class AirportAdapter(
    private var airports: List<AirportData>?,
    private val listener: OnAirportSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the tapped row's airport; the adapter keeps no selection of its own.
     */
    interface OnAirportSelectedListener {
        fun onAirportSelected(airport: AirportData)
    }

    /**
     * Kept trimmed; every airport row reads it when bound, to highlight matching text.
     */
    private var searchTerm = ""
    private var loading = false
    private var emptyMessage: String? = null

    fun setAirports(airports: List<AirportData>?) {
        this.airports = airports
        notifyDataSetChanged()
    }

    fun setSearchTerm(searchTerm: String) {
        this.searchTerm = searchTerm.trim()
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    fun setEmptyMessage(emptyMessage: String?) {
        this.emptyMessage = emptyMessage
        notifyDataSetChanged()
    }

    /**
     * False for a null list and for an empty one, so either falls through to the status row.
     */
    private fun hasAirports() = airports?.isNotEmpty() == true

    /**
     * Example: with airports null, loading false and a message set there is one row; with all
     * three unset there are zero rows, an empty list.
     */
    override fun getItemCount(): Int = when {
        hasAirports() -> airports!!.size
        loading || emptyMessage != null -> 1
        else -> 0
    }

    /**
     * The type ignores position because at most one status row can exist. Loading wins over a
     * message, so with both set the spinner shows.
     */
    override fun getItemViewType(position: Int): Int = when {
        hasAirports() -> TYPE_AIRPORT
        loading -> TYPE_LOADING
        else -> TYPE_MESSAGE
    }

    /**
     * Status rows are built in code rather than inflated; ViewHolder is abstract, so each gets an
     * empty anonymous subclass.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val padding = Utils.dpToPx(context, 16f)
        return when (viewType) {
            TYPE_AIRPORT -> AirportViewHolder(
                LayoutInflater.from(context).inflate(R.layout.select_airport_item_view, parent, false))
            TYPE_LOADING -> object : RecyclerView.ViewHolder(FrameLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }) {}
            else -> object : RecyclerView.ViewHolder(TextView(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
            }) {}
        }
    }

    /**
     * A loading holder wraps a FrameLayout, so the TextView cast yields null and nothing is set; a
     * message holder gets the current emptyMessage.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AirportViewHolder -> airports?.get(position)?.let { holder.bind(it) }
            else -> (holder.itemView as? TextView)?.text = emptyMessage
        }
    }

    /**
     * Declared inner so that bind can read the adapter's searchTerm and listener.
     */
    inner class AirportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * With !! the holder throws at creation if select_airport_item_view lacks any of these
         * ids.
         */
        private val iataView: TextView = itemView.findViewById<TextView>(R.id.txtv_destination_fragment_search_item_iata)!!
        private val airportNameView: TextView = itemView.findViewById<TextView>(R.id.txtv_destination_fragment_search_item_airport)!!
        private val cityCountryView: TextView = itemView.findViewById<TextView>(R.id.txtv_destination_fragment_search_item_city_country)!!

        /**
         * A city entry stands for any airport of the city and gets the "any airport" label and
         * its own code colour; matches of the search term are highlighted.
         */
        fun bind(airport: AirportData) {
            val context = itemView.context
            iataView.text = airport.code?.uppercase()
            // Null parts are dropped: a name "Paris" with a null country gives "Paris", and with
            // both set it gives "Paris, France".
            val cityCountry = listOfNotNull(airport.getNameToDisplay(), airport.countryName).joinToString(", ")
            Utils.highlightMatch(searchTerm, cityCountry, cityCountryView, R.color.code_color_default)
            if (airport.type == "city") {
                airportNameView.text = context.getString(R.string.select_airport_any_airport)
                iataView.setTextColor(ContextCompat.getColor(context, R.color.code_color_any))
            } else {
                Utils.highlightMatch(searchTerm, airport.name ?: "", airportNameView, R.color.code_color_default)
                iataView.setTextColor(ContextCompat.getColor(context, R.color.code_color_default))
            }
            // Set on each bind, replacing the listener for the airport this recycled row showed
            // before.
            itemView.setOnClickListener { listener.onAirportSelected(airport) }
        }
    }

    companion object {
        private const val TYPE_AIRPORT = 0
        private const val TYPE_LOADING = 1
        private const val TYPE_MESSAGE = 2
    }
}
