/*
 * Sets the toolbar title only when the host activity is a SubActivity.
 */
package com.obnodex.android.fragments

import androidx.annotation.StringRes
import com.obnodex.android.SubActivity

open class SubActivityFragment : BaseFragment() {

    fun setToolbarTitle(@StringRes titleId: Int) {
        if (activity is SubActivity) {
            ((activity) as SubActivity).setToolbarTitleRes(titleId)
        }
    }
}
