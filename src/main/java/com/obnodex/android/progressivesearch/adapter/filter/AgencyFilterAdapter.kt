/*
 * Turns a list of checkable agency filters into item rows plus one "select all" header for the
 * shared FilterAdapter contract. getView makes or reuses an AgencyItemView per position, and
 * getDropDownView makes the header and resyncs its check from isAllChecked on every draw. Row
 * toggles call onSelectionChanged and header toggles call onItemCheckedChanged on the listener
 * given to setListener.
 */
package com.obnodex.android.progressivesearch.adapter.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obnodex.android.progressivesearch.model.filters.FilterCheckedAgency
import com.obnodex.android.progressivesearch.view.customviews.filters.AgencyItemView
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem
import com.obnodex.android.progressivesearch.view.customviews.filters.FilterSelectAllView

class AgencyFilterAdapter(
        private val context: Context,
        private val items : List<FilterCheckedAgency>)
    : FilterAdapter() {

    private var listener: FilterAdapter.SelectionListener? = null

    // Item backing the "select all" header row
    private val summaryItem : CheckedFilterItem = CheckedFilterItem(
                getSelectAllText(context,items.size),
                isAllChecked()
        )

    override fun getView(view: View?, parent: ViewGroup, position: Int): View {
        val v = view ?: AgencyItemView(context).apply {
            // The lambda reads listener when a toggle fires, so setListener may be called after
            // the view exists.
            setCheckedListener{listener?.onSelectionChanged()}
        }
        val item = getItem(position)
        if(item is CheckedFilterItem && v is AgencyItemView){
            v.setCheckedText(item)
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
