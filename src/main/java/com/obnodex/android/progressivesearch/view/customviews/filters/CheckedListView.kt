/*
 * Lays out a select-all header and then one row per adapter item, all built by a FilterAdapter.
 * Setting adapter rebuilds the children and subscribes to the adapter's selection events. This
 * keeps the header and rows consistent, and onItemClickListener hears each change. Row views are
 * kept and handed back to the adapter for reuse on each rebuild.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.obnodex.android.progressivesearch.adapter.filter.FilterAdapter

class CheckedListView(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var checkView: View? = null
    var onItemClickListener: OnItemClickListener? = null
    private lateinit var mAdapter: FilterAdapter
    private val itemViews = ArrayList<View>()

    init {
        orientation = VERTICAL
    }

    /**
     * The setter rebuilds first and then installs the adapter's listener. Because mAdapter is
     * lateinit, refresh must not run before an adapter is set.
     */
    var adapter: FilterAdapter
        get() = mAdapter
        set(adapter) {
        mAdapter = adapter
        rebuild()

        mAdapter.setListener(object : FilterAdapter.SelectionListener {
            // An item changed: the header is checked only when every item is checked.
            override fun onSelectionChanged() {
                (checkView as FilterSelectAllView?)?.setChecked(allChecked())
                onItemClickListener?.onItemClick()
            }

            // The header changed: every kept row is set to the same state.
            override fun onItemCheckedChanged(checked: Boolean) {
                itemViews.forEach {
                    (it as CheckableFilterView?)?.setChecked(checked)
                }
                onItemClickListener?.onItemClick()
            }
        })
    }

    fun refresh() {
        rebuild()
        (checkView as FilterSelectAllView?)?.setChecked(mAdapter.isAllChecked())
    }

    private fun rebuild() {
        removeAllViews()

        addCheckView()
        addItemViews()
    }

    private fun addCheckView() {
        // Passing the previous header lets the adapter reuse it; it must be a FilterSelectAllView
        // for the casts above to succeed.
        checkView = mAdapter.getDropDownView(checkView, this)
        addView(checkView)
    }

    private fun addItemViews() {
        val count = mAdapter.getCount()
        for (x in 0 until count) {
            // Row x reuses itemViews[x] when one exists, and new views are appended; a first build
            // with count 3 leaves itemViews with 3 entries.
            val itemView = mAdapter.getView(if (itemViews.size > x) itemViews[x] else null, this, x)
            if (!itemViews.contains((itemView))) {
                itemViews.add(itemView)
            }
            addView(itemView)
        }
    }

    /**
     * Returns true for an empty adapter.
     */
    fun allChecked(): Boolean {
        val count = mAdapter.getCount()
        for (x in 0 until count) {
            if (!mAdapter.isItemChecked(x)) {
                return false
            }
        }
        return true
    }

    interface OnItemClickListener {
        fun onItemClick()
    }
}
