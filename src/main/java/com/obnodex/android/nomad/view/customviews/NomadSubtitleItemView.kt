/*
 * Inflates a one-line subtitle and sets its text, with an optional drawable placed on the left of
 * that text.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class NomadSubtitleItemView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_subtitle_item, this, true)
    }

    /**
     * A null subtitle clears the text.
     */
    fun setSubtitle(subtitle: String?, iconResId: Int?) {
        findViewById<TextView>(ViewIds.Id.tvSubTitle)?.text = subtitle
        // When iconResId is null the left drawable is left untouched, so a reused view keeps
        // whatever icon it showed before.
        if(iconResId != null) {
            // AppCompatResources loads the drawable, so vector resources also load on older
            // platform versions.
            val icon = AppCompatResources.getDrawable(context, iconResId)
            findViewById<TextView>(ViewIds.Id.tvSubTitle)?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

}
