/*
 * Shows a time-of-day option as a checkable tile with a label, time text and icon. Styled
 * attributes fill those fields at construction. After that, a click runs performClick, which
 * toggles the state before listeners run, so they see the new value. Each real change recolours
 * the texts and icon and refreshes the drawable state, so the background selector can show the
 * checked look.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.obnodex.android.ViewIds.Styleables
import com.obnodex.android.ViewIds
import com.obnodex.android.R

class TimeOfDayView(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs), Checkable {

    private var checked: Boolean = false

    init {
        initView(context)
        // Runs after inflation because the setters look up the inflated child views.
        readAttributes(context, attrs)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_time_of_day, this, true)
        isClickable = true
        background = ContextCompat.getDrawable(context, R.drawable.selector_tod_background_bg)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        try {
            if (attrs != null) {
                val typedArray = context.obtainStyledAttributes(attrs, Styleables.TimeOfDayView)
                val label = typedArray.getString(1)
                val timeLabel = typedArray.getString(2)
                // -1 marks a missing icon attribute, in which case the layout's own image is kept.
                val icon = typedArray.getResourceId(0, -1)
                setLabel(label)
                setTimeLabel(timeLabel)
                if (icon != -1) {
                    setIcon(icon)
                }
                typedArray.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        setChecked(!checked)
    }

    override fun setChecked(checked: Boolean) {
        // Setting the current value again is ignored. Because checked starts false, the colours
        // stay as the layout defines them until the first change to true.
        if (this.checked != checked) {
            this.checked = checked
            updateColors()
            refreshDrawableState()
        }
    }

    private fun updateColors() {
        val colorRes = if (isChecked) R.color.colorPrimary else R.color.colorBlack
        val color = ContextCompat.getColor(context, colorRes)
        findViewById<TextView>(ViewIds.tvTodLabel)?.setTextColor(color)
        findViewById<TextView>(ViewIds.tvTodTime)?.setTextColor(color)
        // Requires ivTodIcon to exist and hold a drawable. mutate gives this view its own drawable
        // state, so the tint does not spread to other users of the same drawable.
        findViewById<AppCompatImageView>(ViewIds.ivTodIcon)!!.also {
            DrawableCompat.setTint(
                DrawableCompat.wrap(it.drawable).mutate(),
                ContextCompat.getColor(context, colorRes)
            )
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so state_checked can be merged in without overflowing the
        // array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    fun setLabel(label: String?) {
        findViewById<TextView>(ViewIds.tvTodLabel)?.text = label
    }

    fun setTimeLabel(timeLabel: String?) {
        findViewById<TextView>(ViewIds.tvTodTime)?.text = timeLabel
    }

    fun setIcon(icon: Int) {
        findViewById<AppCompatImageView>(ViewIds.ivTodIcon)?.setImageResource(icon)
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
