/*
 * A ViewPager that shrinks and slides each page by its distance from the pager's centre. Clipping
 * is turned off so neighbouring pages stay visible at the sides.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.obnodex.android.R
import com.obnodex.android.utils.Utils

class ScalingViewPager(context: Context, attrs: AttributeSet? = null)
    : ViewPager(context, attrs) {

    private var pageWidth: Int = 0

    init {
        pageWidth = Utils.dpToPx(context, 180f)

        this.clipChildren = false
        this.clipToPadding = false

        setPageTransformer(false, PageTransformerAdapter { page, position -> transformPage(page, position) })

        pageMargin = resources.getDimension(R.dimen.nomad_top_destinations_pager_page_margin).toInt()
    }

    private fun transformPage(view: View, position: Float) {
        val pageLeft = view.left - scrollX
        // The offset is the distance from the page centre to the pager centre, as a fraction of
        // pager width, times 0.38. For example, in a 1000 px pager a page centred 1000 px to the
        // right gets an offset of 0.38, a scale of 0.62 and a translationX of -0.38 times
        // pageWidth.
        val pageOffset = (pageLeft + view.measuredWidth / 2 - measuredWidth / 2) * ADJACENT_PAGE_OFFSET_FACTOR / measuredWidth
        val scaleFactor = 1 - Math.abs(pageOffset)

        // Pages more than about 2.6 pager widths away get a scale of zero or less and are left
        // unchanged.
        if (scaleFactor > 0) {
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            val translationFactor = -pageWidth
            view.translationX = translationFactor * pageOffset
        }
    }

    companion object {
        internal val ADJACENT_PAGE_OFFSET_FACTOR = 0.38f
    }

}
