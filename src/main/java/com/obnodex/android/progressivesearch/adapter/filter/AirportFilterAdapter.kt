/*
 * Adapts checkable airport filters into rows showing IATA code, city and a display name, plus a
 * "select all" header. Display names come from the optional airportNames map keyed by IATA code,
 * falling back to the city when the map is null or lacks the code. The header's checked flag is
 * recomputed from all rows on each getDropDownView call, and showAll set to false hides the
 * header.
 */
package com.obnodex.android.progressivesearch.adapter.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obnodex.android.progressivesearch.model.filters.FilterCheckedAirport
import com.obnodex.android.progressivesearch.model.pojo.Airport
import com.obnodex.android.progressivesearch.view.customviews.filters.AirportItemView
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem
import com.obnodex.android.progressivesearch.view.customviews.filters.FilterSelectAllView

class AirportFilterAdapter(
        private val context: Context,
        private val allAirports : List<FilterCheckedAirport>,
        private val airportNames : HashMap<String,Airport>?,
        private var showAll: Boolean = true
        )
    : FilterAdapter() {

    private var listener: FilterAdapter.SelectionListener? = null

    // Item backing the "select all" header row
    private val summaryItem : CheckedFilterItem = CheckedFilterItem(
                getSelectAllText(context,allAirports.size),
                isAllChecked()
            )

    override fun getView(view: View?, parent: ViewGroup, position: Int): View {
        val v = view ?: AirportItemView(context).apply {
            // The listener is attached only when the view is first created, but it is looked up
            // when a row is toggled, so a later setListener still takes effect.
            setCheckedListener{listener?.onSelectionChanged()}
        }
        val item = getItem(position)
        if(item is FilterCheckedAirport && v is AirportItemView){
            v.setCheckedText(item)
            val code = item.iata
            v.setIata(code)
            v.setCityName(item.city)
            // Prefer the full airport name, fall back to the city
            val name = airportNames?.get(code)?.name ?: item.city
            v.setAirportText(name)
        }
        return v
    }

    override fun getDropDownView(view: View?, parent: ViewGroup): View {
        val v = view ?: FilterSelectAllView(context).apply {
            setCheckedListener{listener?.onItemCheckedChanged(it)}
        }
        // Recomputed on every draw so the header follows row changes; an empty list counts as all
        // checked.
        summaryItem.isChecked = isAllChecked()
        if(v is FilterSelectAllView) {
            v.setCheckedText(summaryItem)
            v.setText(summaryItem.name)
            // This only hides the header; nothing here sets it visible again when showAll is true.
            if(!showAll) v.visibility = View.GONE
        }
        return v
    }

    fun getItem(position: Int) : Any = allAirports[position]

    override fun isItemChecked(position: Int): Boolean =  allAirports[position].isChecked

    override fun getCount(): Int = allAirports.size

    override fun setListener(listener: SelectionListener) {
        this.listener = listener
    }
}
