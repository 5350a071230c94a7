/*
 * Wraps a Kotlin lambda as a ViewPager.PageTransformer, passing each page and its position
 * straight through.
 */
package com.obnodex.android.ui.view

import android.view.View
import androidx.viewpager.widget.ViewPager

internal class PageTransformerAdapter(private val transformer: (View, Float) -> Unit) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        transformer(page, position)
    }

}
