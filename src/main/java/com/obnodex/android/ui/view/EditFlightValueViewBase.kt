/*
 * A reusable label and value row. Every constructor inflates the same layout into the view and
 * sets both text fields to "--". Null input to setValue or setLabel also falls back to "--". The
 * background can be switched between transparent and the theme's selectable-item background.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.utils.Utils

open class EditFlightValueViewBase : FrameLayout {

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews(context)
    }

    /**
     * Each constructor calls this, so the child views exist before setValue or setLabel look them
     * up. The lookups use safe calls, so a layout without either view is skipped instead of
     * throwing.
     */
    private fun setupViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_flight_value_base, this, true)

        findViewById<TextView>(ViewIds.tvLabel)?.text = "--"
        findViewById<TextView>(ViewIds.tvValue)?.text = "--"
    }

    fun setValue(value: String?) {
        findViewById<TextView>(ViewIds.tvValue)?.text = value ?: "--"
    }

    fun setLabel(label: String?) {
        findViewById<TextView>(ViewIds.tvLabel)?.text = label ?: "--"
    }

    fun clearBackground() {
        setBackgroundResource(R.color.transparent)
    }

    fun applyThemeBackground() {
        setBackgroundResource(Utils.getSelectableItemBackgroundResId(context))
    }

    companion object
}
