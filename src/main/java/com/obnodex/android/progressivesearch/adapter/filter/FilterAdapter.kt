/*
 * Defines the shared contract for filter list adapters: item count, row and header views, per-row
 * check state and a selection listener, plus helpers built on these.
 */
package com.obnodex.android.progressivesearch.adapter.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obnodex.android.R

abstract class FilterAdapter {
    abstract fun getCount() : Int
    abstract fun getView(view : View?, parent : ViewGroup, position : Int) : View
    abstract fun getDropDownView(view : View?, parent : ViewGroup) : View
    abstract fun isItemChecked(position : Int) : Boolean
    abstract fun setListener(listener: SelectionListener)
    /**
     * Stops at the first unchecked row, e.g. [true, false, true] returns false at index 1; zero
     * rows returns true.
     */
    fun isAllChecked() : Boolean{
        for(i in 0.until(getCount())){
            if(!isItemChecked(i))
                return false
        }
        return true
    }
    fun getSelectAllText(context: Context, size: Int?) = context.getString(R.string.select_all)+" (${size})"

    interface SelectionListener{
        fun onItemCheckedChanged(checked:Boolean)
        fun onSelectionChanged()
    }
}
