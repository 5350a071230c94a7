/*
 * Reads the orientation from the current resource configuration and the status bar height, as a
 * pixel Float, from a dimension resource; ToolbarBuilder uses both for padding.
 */
package com.obnodex.toolbar.display

import android.content.Context
import android.content.res.Configuration
import com.app.res.AppResources

internal object StatusBarUtils {

    internal fun isLandscape(context: Context): Boolean {
        val config = context.resources.configuration
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    internal fun getStatusBarHeight(context: Context): Float {
        return context.resources.getDimension(AppResources.DimenRes.android_status_bar_height)
    }
}
