/*
 * Shows a list of Location rows in a RecyclerView, each with an optional group header, a name line
 * passed with the search text to Utils.highlightMatch, and a count. One click listener is shared
 * by every row. It learns which Location was tapped from the row view's tag, which
 * onBindViewHolder sets on each bind.
 */
package com.obnodex.android.hotelbooking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.utils.Utils

/**
 * hideGroupHeaders turns off all headers. Otherwise headers assume locations are ordered so rows
 * with equal tn sit next to each other, because each row is compared only with the row before it.
 */
internal class LocationAdapter(
    private val locations: List<Location>,
    private val onItemClickListener: View.OnClickListener,
    private val hideGroupHeaders: Boolean,
    private val searchString: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LocationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_location_item, parent, false),
            onItemClickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as LocationViewHolder
        val location = locations[position]

        // setup
        if (hideGroupHeaders) {
            holder.groupView.visibility = View.GONE
        } else if (position > 0 && locations[position - 1].tn == location.tn) {
            // Same tn as the row just before it in the list, so this row continues that group and
            // gets no header.
            holder.groupView.visibility = View.GONE
        } else {
            // This is the first row, or its tn differs from the previous row, so a new group
            // starts here. For example, tn values A, A, B give headers on rows 0 and 2 only.
            holder.groupView.visibility = View.VISIBLE
            holder.groupView.text = location.tn
        }
        Utils.highlightMatch(searchString, location.n, holder.headView, R.color.code_color_default)
        holder.nameView.text = location.getPAsString()
        holder.countView.text = location.hc
        // The tag is reset on every bind because holders are recycled. The shared click listener
        // reads it to get this row's Location.
        holder.itemView.run { tag = location }
    }

    override fun getItemCount(): Int = locations.size

    inner class LocationViewHolder(itemView: View, onItemClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val groupView: TextView = itemView.findViewById(R.id.tvLocationGroup)
        val headView: TextView = itemView.findViewById(R.id.tvLocationHead)
        val nameView: TextView = itemView.findViewById(R.id.tvLocationName)
        val countView: TextView = itemView.findViewById(R.id.tvCount)

        init {
            itemView.setOnClickListener(onItemClickListener)
        }
    }

}
