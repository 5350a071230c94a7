package com.toolbar.style

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.app.res.ToolbarBuilder

/**
 * Styles a toolbar that is not the activity's ActionBar (dialogs, fragments): it is padded
 * below the status bar like the app bars that [ToolbarBuilder] sets up.
 */
object ToolbarStyler {

    fun apply(activity: Activity, toolbar: Toolbar) {
        ToolbarBuilder.applyTopPadding(activity, toolbar)
    }
}
