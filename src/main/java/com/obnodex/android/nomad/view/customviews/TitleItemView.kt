/*
 * Inflates a title layout into a FrameLayout and binds the title text with an optional drawable
 * shown to its left.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import kotlinx.android.synthetic.main.view_nomad_title_item.view.*

class TitleItemView(context: Context) : FrameLayout(context) {
    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_nomad_title_item, this, true)
    }

    fun bindTitle(title: String, titleImageRes: Int?) {
        tvTitle?.text = title

        // With a null resource nothing changes, so a drawable from an earlier bind stays in place.
        // With a resource, the new drawable goes on the left and the top, right and bottom
        // drawables are cleared.
        titleImageRes?.let {
            val image: Drawable? = AppCompatResources.getDrawable(context, it)
            tvTitle?.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null)
        }
    }
}
