/*
 * Draws a row with a border, a label and an optional secondary button, using a selector drawable
 * as its background. XML attributes set the label, button text and button visibility once, during
 * construction. The setters change them later. The item's tag is copied onto the button, so the
 * button carries the same tag as the row.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class BorderedItemView(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_bordered_item, this, true)
        background = ContextCompat.getDrawable(context, R.drawable.selector_bordered_item_bg)

        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        try {
            if (attrs != null) {
                val ta = context.obtainStyledAttributes(attrs, ViewIds.Styleables.BorderedItemView)

                // Indices follow the styleable array: 2 is the label, 0 is the button text, and 1
                // says whether to show the button, defaulting to false. A null or blank label is
                // shown as "--".
                val label = ta.getString(2)
                val buttonText = ta.getString(0)
                val showButton = ta.getBoolean(1, false)

                (findCachedView(ViewIds.Ids.tvLabel) as TextView?)?.text =
                    if (!label.isNullOrBlank()) label else "--"
                // setButtonVisible runs after setButtonText, so the showButton attribute decides
                // the final visibility, even when blank text had hidden the button.
                setButtonText(buttonText)
                setButtonVisible(showButton)

                ta.recycle()
            }
        } catch (ex: Throwable) {
            // Throwable is caught, so even errors raised while reading attributes are printed, and
            // the view keeps its layout defaults.
            ex.printStackTrace()
        }
    }

    fun setLabel(label: String?) {
        (findCachedView(ViewIds.Ids.tvLabel) as TextView?)?.text = label
    }

    /**
     * Keeps the button's tag equal to the item's, so a listener given to setButtonListener can
     * read it from the clicked button.
     */
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        (findCachedView(ViewIds.Ids.btnSecondary) as Button?)?.tag = tag
    }

    fun setButtonText(text: String?) {
        // Null or blank text hides the button instead of showing it empty; non-blank text does not
        // make a hidden button visible again.
        if (!text.isNullOrBlank()) {
            (findCachedView(ViewIds.Ids.btnSecondary) as Button?)?.text = text
        } else {
            (findCachedView(ViewIds.Ids.btnSecondary) as Button?)?.visibility = View.GONE
        }
    }

    fun setButtonVisible(visible: Boolean) {
        (findCachedView(ViewIds.Ids.btnSecondary) as Button?)?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setButtonListener(listener: View.OnClickListener) {
        (findCachedView(ViewIds.Ids.btnSecondary) as Button?)?.setOnClickListener(listener)
    }

    // Looks up child views by id and caches the result
    fun findCachedView(id: Int): View? {
        // Null lookups are stored but count as misses, so an absent id is searched for again on
        // each call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
