/*
 * Gives dialog fragments two helpers. applyTheme sets a normal style with the app theme and has to
 * run before the dialog is built, which is why subclasses call it in onCreate. applyStatusBarStyle
 * lays the dialog window out under the status bar and makes that bar transparent, so it needs the
 * dialog window to exist already.
 */
package com.obnodex.android.ui.dialog

import android.os.Build
import android.view.View
import androidx.fragment.app.DialogFragment
import com.obnodex.android.R

open class BaseDialogFragment : DialogFragment() {

    protected fun applyTheme() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
    }

    protected fun applyStatusBarStyle() {
        // Before the dialog exists, or if it has no window, this does nothing.
        if (dialog != null && dialog!!.getWindow() != null) {
            val window = dialog!!.getWindow()
            window!!.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            // setStatusBarColor exists only from API 21, so older devices keep only the fullscreen
            // layout flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.setStatusBarColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
