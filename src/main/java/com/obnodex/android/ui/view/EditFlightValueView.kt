/*
 * A labelled value field that gets a rounded selector background and reads its label text from the
 * EditFlightValueView styleable attributes.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.obnodex.android.R

class EditFlightValueView : EditFlightValueViewBase {

    constructor(context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // The background is set in every constructor, whether or not attributes are given.
        setBackgroundResource(R.drawable.selector_white_rounded)

        // With no attributes, as in the one-argument constructor, the label is left untouched.
        attrs?.let {
            try {
                val typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.EditFlightValueView)

                // This reads the first attribute of the styleable. If it is absent the result is
                // null and the label shows "--".
                val label = typedArray.getString(0)

                findViewById<TextView>(R.id.tvLabel)?.text = label ?: "--"

                typedArray.recycle()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
