/*
 * Shows a label and value pair inflated from one fixed layout, with both texts set to "--" until
 * the label is replaced by a styled attribute or the value by setValue. setGrayedOut fades both
 * texts together. findCachedView keeps each child by id, which stays valid because the layout is
 * inflated only once.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.obnodex.android.R

class EditDateView : FrameLayout {

    /**
     * Filled lazily by findCachedView and never cleared, since the children are never replaced.
     */
    private val viewCache = HashMap<Int, View>()

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, set: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_date, this, true)
        // Placeholders are written before attributes are applied, so a non-blank XML title
        // overwrites the label while the value keeps "--".
        findCachedView(R.id.tvLabel)?.let {
            (it as TextView).text = "--"
        }
        findCachedView(R.id.tvValue)?.let {
            (it as TextView).text = "--"
        }

        applyAttributes(set, context)

    }

    /**
     * A null AttributeSet, as from the one-argument constructor, skips styling entirely. Any
     * exception is only printed, which leaves the placeholders in place.
     */
    private fun applyAttributes(set: AttributeSet?, context: Context) {
        try {
            set?.let {
                val typedArray: TypedArray =
                    context.obtainStyledAttributes(set, R.styleable.EditDateView)
                // Index 0 is the first attribute of the EditDateView styleable. A null or blank
                // string leaves the label at "--".
                val contentTitle = typedArray.getString(0)
                contentTitle?.let {
                    if (contentTitle.isNotBlank()) {
                        findCachedView(R.id.tvLabel)?.let {
                            (it as TextView).text = contentTitle
                        }
                    }
                }

                // Returns the TypedArray once the title has been read.
                typedArray.recycle()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A null value shows the "--" placeholder again, matching the initial state.
     */
    fun setValue(value: String?) {
        findCachedView(R.id.tvValue)?.let {
            (it as TextView).text = value ?: "--"
        }
    }

    /**
     * `true` dims both texts to half opacity and `false` restores full opacity.
     */
    fun setGrayedOut(grayedOut: Boolean) {
        if (grayedOut) {
            findCachedView(R.id.tvLabel)?.alpha = 0.5f
            findCachedView(R.id.tvValue)?.alpha = 0.5f
        } else {
            findCachedView(R.id.tvLabel)?.alpha = 1.0f
            findCachedView(R.id.tvValue)?.alpha = 1.0f
        }
    }

    // Looks up a child view by id and caches it for later calls
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.apply {
            viewCache[id] = this
        }
    }

    companion object
}
