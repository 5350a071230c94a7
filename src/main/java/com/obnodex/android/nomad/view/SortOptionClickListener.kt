/*
 * Click handler for sort rows: a view tagged with a SortOption passes it to the dialog's listener
 * and closes the dialog, and any other tag is ignored.
 */
package com.obnodex.android.nomad.view

import android.content.Context
import android.view.View

internal class SortOptionClickListener constructor(val context: Context, val sortingDialog: SortingDialogFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (val tag = view?.tag) {
            is SortingDialogFragment.SortOption -> {
                sortingDialog.listener?.onSortOptionSelected(tag)
                sortingDialog.dismiss()
            }
        }
    }
}
