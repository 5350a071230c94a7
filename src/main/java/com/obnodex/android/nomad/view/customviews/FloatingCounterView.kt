/*
 * Inflates a fixed layout into this frame and shows a count in one of its text views, formatted
 * through a string resource that takes the count as its argument; every constructor inflates
 * first, so the text view exists once the view is built.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class FloatingCounterView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_floating_counter_view, this, true)
    }

    fun setCount(count: Int) {
        // If the layout holds no view with this id, the lookup gives null and the call does
        // nothing.
        findViewById<TextView>(ViewIds.tvCount)?.setText(context.getString(R.string.plus_count, count))
    }
}
