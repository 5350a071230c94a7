/*
 * Shows either a single main title, or a title with a subtitle, in an inflated layout, and picks
 * the mode by whether a subtitle is given.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class NomadPlaceCustomisationTextBox : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_place_customisation_text_box, this, true)
    }

    /**
     * A non-null subtitle fills the title and subtitle views; a null one (the default) fills only
     * the main title. Text left in the hidden views by an earlier call stays there, unseen.
     */
    fun setTitles(title: String?, subtitle: String? = null) {
        if (subtitle != null) {
            findViewById<TextView>(ViewIds.tvTitle)?.setText(title)
            findViewById<TextView>(ViewIds.tvSubTitle)?.setText(subtitle)
            setSubtitleMode(false)
        } else {
            findViewById<TextView>(ViewIds.tvMainTitle)?.setText(title)
            setSubtitleMode(true)
        }
    }

    private fun setSubtitleMode(on: Boolean) {
        // true shows the main title alone and false shows the title and subtitle; hidden views use
        // INVISIBLE, so they keep their layout space when the mode changes.
        findViewById<TextView>(ViewIds.tvMainTitle)?.visibility = if (on) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(ViewIds.tvTitle)?.visibility = if (on) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(ViewIds.tvSubTitle)?.visibility = if (on) View.INVISIBLE else View.VISIBLE
    }
}
