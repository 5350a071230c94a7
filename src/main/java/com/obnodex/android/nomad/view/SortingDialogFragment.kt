/*
 * A bottom sheet that lists the given sort options, checks the current one and reports the tapped
 * option to a SortOptionListener. newInstance stores the options, the current choice and the
 * listener in plain properties. onActivityCreated then builds one SortItemView per option, tags it
 * with its SortOption and gives it a SortOptionClickListener, which reads the tag back, tells the
 * listener and dismisses.
 */
package com.obnodex.android.nomad.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.view.customviews.SortItemView

class SortingDialogFragment : BottomSheetDialogFragment() {
    interface SortOptionListener {
        fun onSortOptionSelected(sortOption: SortOption)
    }

    enum class SortOption(val key: String) {
        BEST("quality"),
        CHEAPEST("price"),
        FASTEST("duration");

        companion object {
            /**
             * Matches on the key, so "price" gives CHEAPEST; a key with no match, such as
             * "rating", falls back to BEST instead of failing.
             */
            fun fromKey(sortKey: String): SortOption {
                values().forEach {
                    if (it.key == sortKey) {
                        return it
                    }
                }
                // BEST in default case.
                return BEST
            }
        }
    }

    companion object {
        fun newInstance(currentSortOption: SortOption, sortOptionsList: List<SortOption>, listener: SortingDialogFragment.SortOptionListener?): SortingDialogFragment {
            return SortingDialogFragment().apply {
                sortOptions = sortOptionsList
                this.currentSortOption = currentSortOption
                this.listener = listener
            }
        }
    }
    /**
     * These are held in fields, not arguments, so after the fragment is recreated they are null
     * and onActivityCreated adds no rows.
     */
    var sortOptions: List<SortOption>? = null
    var listener: SortOptionListener? = null
    var currentSortOption: SortOption? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sorting_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = context ?: return
        sortOptions?.let {
            for (option in it) {
                val view = SortItemView(context)
                // Rows are added in list order; an option that appears twice in the list gets two
                // rows, and both are checked if it is the current one.
                if (currentSortOption == option) {
                    view.setChecked(true)
                }
                val textResId: Int = when (option) {
                    SortOption.BEST -> R.string.best
                    SortOption.CHEAPEST -> R.string.cheapest
                    SortOption.FASTEST -> R.string.fastest
                }
                view.setItemText(getString(textResId))
                view.tag = option
                view.setOnClickListener(SortOptionClickListener(context, this))
                this.view?.findViewById<LinearLayout>(ViewIds.llSortOptions)?.addView(view)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener on detach stops the dialog from holding a reference to the host
        // after it leaves.
        listener = null
    }
}
