/*
 * Uses the same row-plus-header scheme for airline filters. getView makes or reuses an
 * AirlineItemView, binds its check state and draws the airline logo. getDropDownView keeps one
 * shared summary item whose checked flag is recomputed from every row on each draw. The listener
 * set through setListener is read only when a toggle fires.
 */
package com.obnodex.android.progressivesearch.adapter.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obnodex.android.progressivesearch.model.filters.FilterCheckedAirline
import com.obnodex.android.progressivesearch.view.customviews.filters.AirlineItemView
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem
import com.obnodex.android.progressivesearch.view.customviews.filters.FilterSelectAllView

class AirlineFilterAdapter(private val context: Context,
                           private val items : List<FilterCheckedAirline>)
    : FilterAdapter() {

    private var listener: FilterAdapter.SelectionListener? = null

    // Item backing the "select all" header row
    private val summaryItem : CheckedFilterItem = CheckedFilterItem(
            getSelectAllText(context,items.size),
            isAllChecked()
        )

    override fun getView(view: View?, parent: ViewGroup, position: Int): View {
        val v = view ?: AirlineItemView(context).apply {
            setCheckedListener{listener?.onSelectionChanged()}
        }
        val item = getItem(position)
        // A reused view of another type, or an item that is not an airline filter, is returned
        // without rebinding.
        if(item is FilterCheckedAirline && v is AirlineItemView){
            v.setCheckedText(item)
            v.setAirlineLogo(item.airline)
        }
        return v
    }

    override fun getDropDownView(view: View?, parent: ViewGroup): View {
        val v = view ?: FilterSelectAllView(context).apply {
            setCheckedListener{listener?.onItemCheckedChanged(it)}
        }
        summaryItem.isChecked = isAllChecked()
        if(v is FilterSelectAllView) {
            v.setCheckedText(summaryItem)
            v.setText(summaryItem.name)
        }
        return v
    }

    fun getItem(position: Int) : Any = items[position]

    override fun isItemChecked(position: Int): Boolean =  items[position].isChecked

    override fun getCount(): Int = items.size

    override fun setListener(listener: SelectionListener) {
        this.listener = listener
    }
}
