/*
 * Shows place suggestions as one flat list built from a map of groups: each key with a non-null
 * keyTitle becomes a heading row, followed by that key's locations. While loading, a single
 * progress row replaces everything; otherwise a non-blank search query replaces everything with a
 * single error row showing the query. Each setter stores its value and triggers a full refresh.
 * getItemCount, getItemViewType and onBindViewHolder all walk the same map through countItems and
 * itemAt, so they must agree on the heading rule. Tapping a place row passes its Location to the
 * listener.
 */
package com.obnodex.android.nomad.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.PlaceKey

class NomadPlacesAdapter(private val airportIcon: Drawable?,
                         private val cityIcon: Drawable?,
                         private val placeListener: PlaceSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PlaceSelectListener {
        fun onPlaceSelected(location: Location)
    }

    /**
     * Row order follows the map's iteration order.
     */
    private var places: Map<PlaceKey, List<Location>>? = null
    private var isLoading = false
    private var searchQuery: String? = null
    /**
     * Loading is checked before the query, so the progress row wins when both are set. Any
     * position that does not resolve to a Location, including headings, gets the recent-heading
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            if (isLoading) {
                return VIEW_TYPE_PROGRESS
            }
            if (!searchQuery.isNullOrBlank()) {
                return VIEW_TYPE_ERROR
            }
        }
        val item = itemAt(position)
        return if (item is Location) {
            VIEW_TYPE_PLACE
        } else {
            VIEW_TYPE_RECENT
        }
    }

    /**
     * The else branch covers VIEW_TYPE_ERROR.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PROGRESS -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_nomad_places_progress_bar_item,
                                parent,
                                false)
                ProgressViewHolder(view)
            }
            VIEW_TYPE_PLACE -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_nomad_places_item, parent, false)
                PlaceViewHolder(view, airportIcon, cityIcon, placeListener)
            }
            VIEW_TYPE_RECENT ->{
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_recently_searched, parent, false)
                RecentViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_nomad_places_error_item, parent, false)
                ErrorViewHolder(view)
            }
        }
    }

    /**
     * Example: not loading, blank query, and places {A titled with 2 locations, B untitled with 1}
     * gives 1 heading + 3 locations = 4 rows.
     */
    override fun getItemCount(): Int {
        if (isLoading) { // Show progress bar only.
            return 1
        }
        return if (searchQuery.isNullOrBlank()) {
            countItems() // Places available.
        } else 1 // Error message only.
    }

    private fun countItems(): Int {
        places ?: return 0 // No places
        // Only titled keys add a heading row, matching itemAt.
        var res = places!!.keys.count { it.keyTitle != null } // Heading
        res += places!!.values.flatten().size
        return res
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        when (holder) {
            is PlaceViewHolder -> {
                val result = itemAt(position)
                if (result is Location) {
                    holder.bind(result)
                }
            }
            is RecentViewHolder -> {
                val placeKey = itemAt(position)
                if (placeKey is PlaceKey) {
                    holder.bind(placeKey.keyTitle)
                }
            }
            is ErrorViewHolder -> {
                holder.bind(searchQuery)
            }
        }
    }

    /**
     * Walks the groups in order, counting a heading only for titled keys and then each location.
     * In the example above, position 0 is A's key, 1 and 2 are its locations, and 3 is B's
     * location. A position past the end returns Unit.
     */
    private fun itemAt(position: Int): Any {
        var currentPosition = 0
        places?.forEach {
            val placeKey = it.key
            val places = it.value
            if (placeKey.keyTitle != null) {
                if (currentPosition == position) { // Heading
                    return placeKey
                }
                currentPosition++
            }
            places?.forEach { location: Location ->
                if (currentPosition == position) {
                    return location
                }
                currentPosition++
            }
        }
        return Unit // Nothing found.
    }

    fun setPlaces(places: Map<PlaceKey, List<Location>>?) {
        this.places = places
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
        notifyDataSetChanged()
    }

    /**
     * A non-blank query switches the list to the single error row, even when places are set.
     */
    fun setSearchQuery(searchQuery: String?) {
        this.searchQuery = searchQuery
        notifyDataSetChanged()
    }

    class PlaceViewHolder(itemView: View,
                          private val airportIcon: Drawable?,
                          private val cityIcon: Drawable?,
                          listener: PlaceSelectListener) :
            RecyclerView.ViewHolder(itemView) {

        /**
         * The listener reads the Location from the tag set in bind, so a recycled holder reports
         * the item it currently shows.
         */
        init {
            itemView.setOnClickListener {
                val place = it.tag
                if (place is Location) {
                    listener.onPlaceSelected(place)
                }
            }
        }

        fun bind(location: Location) {
            itemView.findViewById<TextView>(ViewIds.tvPlaceName)?.text = location.name
            itemView.findViewById<TextView>(ViewIds.tvDistanceOrCountry)?.text = location.subNameForPlaceEntry
            // Only "airport" and "city" get icons; other types clear the image so a recycled row
            // keeps no stale icon.
            when (location.type) {
                "airport" -> itemView.findViewById<ImageView>(ViewIds.ivPlaceImage)?.setImageDrawable(airportIcon)
                "city" -> itemView.findViewById<ImageView>(ViewIds.ivPlaceImage)?.setImageDrawable(cityIcon)
                else -> itemView.findViewById<ImageView>(ViewIds.ivPlaceImage)?.setImageDrawable(null)
            }
            // Restricted locations are dimmed but remain clickable.
            itemView.alpha = if (location.nomadLocationRestriction != null) 0.5f else 1f
            itemView.tag = location
        }
    }

    class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows a group's keyTitle as a heading.
     */
    class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(recentTitle: String?){
            itemView.findViewById<TextView>(ViewIds.tvRecentLabel)?.text = recentTitle
        }
    }

    class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(searchQuery: String?) {
            // The raw query itself becomes the message text.
            itemView.findViewById<TextView>(ViewIds.tvErrorMessage)?.text = searchQuery
        }
    }

    companion object {

        /**
         * The values only need to differ, since getItemViewType and onCreateViewHolder switch on
         * them.
         */
        private const val VIEW_TYPE_PROGRESS = 1
        private const val VIEW_TYPE_PLACE = 2
        private const val VIEW_TYPE_ERROR = 3
        private const val VIEW_TYPE_RECENT = 4
    }
}
