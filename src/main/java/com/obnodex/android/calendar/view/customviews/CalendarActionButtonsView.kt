/*
 * Inflates the calendar action-button layout into this FrameLayout and connects its done button,
 * anytime button and flexible-with-dates checkbox to three optional listener fields. Each click
 * handler reads its listener field at click time, so callers may assign listeners at any point
 * after construction. setAnytimeVisible slides and fades the anytime button in from the left, and
 * resets its alpha after hiding so the next show starts transparent. The other public methods
 * show, hide, check or relabel the checkbox.
 */
package com.obnodex.android.calendar.view.customviews

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class CalendarActionButtonsView : FrameLayout {
    var doneButtonClickListener: DoneButtonClickListener? = null
    var anytimeButtonClickListener: AnytimeButtonClickListener? = null
    var flexibleWithDatesCheckChangeListener: FlexibleWithDatesCheckChangeListener? = null
    /**
     * Target X for the anytime button's slide-in, taken from a dimension resource in initView; a
     * caller may overwrite it afterwards.
     */
    var buttonHorizontalMargin: Float = 0f

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        (LayoutInflater.from(context).inflate(R.layout.view_calendar_action_buttons, this, true))
        // If the container has a LayoutTransition, only CHANGING stays on, so siblings animate
        // their moves while the anytime button's own entry is left to the animators in
        // setAnytimeVisible.
        findViewById<LinearLayout>(ViewIds.id.llDoneContainer)?.let {
            it.layoutTransition?.let { transition ->
                transition.disableTransitionType(LayoutTransition.APPEARING)
                transition.disableTransitionType(LayoutTransition.DISAPPEARING)
                transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
                transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
                transition.enableTransitionType(LayoutTransition.CHANGING)
            }
        }

        findViewById<Button>(ViewIds.id.btDone)?.setOnClickListener {
            doneButtonClickListener?.let {
                it.onDoneClick()
            }
        }
        findViewById<Button>(ViewIds.id.btAnytime)?.setOnClickListener {
            anytimeButtonClickListener?.let {
                it.onAnytimeClick()
            }
        }
        buttonHorizontalMargin = resources.getDimension(R.dimen.calendar_done_container_common_margin)
        findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.let {
            it.setOnClickListener {
                // The click listener fires only on user taps, not when setFlexibleWithDatesChecked
                // changes the state from code; the value reported is the state after the tap has
                // toggled it.
                flexibleWithDatesCheckChangeListener?.onCheckChanged(findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.isChecked == true)
            }
        }


    }

    fun setAnytimeVisible(show: Boolean) {
        if (show) {
            if (findViewById<Button>(ViewIds.id.btAnytime)?.visibility != VISIBLE) { //to avoid animation restart
                findViewById<Button>(ViewIds.id.btAnytime)?.visibility = VISIBLE
                // Posted so the button has been laid out after leaving GONE and its width is real
                // rather than 0. Example: width 120 px and margin 16 px moves X from -120 to 16
                // while alpha rises from its current value to 1.
                findViewById<Button>(ViewIds.id.btAnytime)?.post {
                    val alphaAnim = ObjectAnimator.ofFloat(findViewById<Button>(ViewIds.id.btAnytime), View.ALPHA, 1f)
                    val translate = ObjectAnimator.ofFloat(findViewById<Button>(ViewIds.id.btAnytime),
                            View.X,
                            -(findViewById<Button>(ViewIds.id.btAnytime)?.width ?: 0).toFloat(),
                            buttonHorizontalMargin)
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(alphaAnim, translate)
                    animatorSet.interpolator = DecelerateInterpolator()
                    animatorSet.start()
                }
            }
        } else {
            // Hidden at once; alpha drops to 0 only after 200 ms, so the next show fades in from
            // transparent.
            findViewById<Button>(ViewIds.id.btAnytime)?.visibility = GONE
            findViewById<Button>(ViewIds.id.btAnytime)?.postDelayed({
                findViewById<Button>(ViewIds.id.btAnytime)?.let {
                    it.alpha = 0f
                }
            }, 200L)
        }
    }

    interface DoneButtonClickListener {
        fun onDoneClick()
    }

    interface AnytimeButtonClickListener {
        fun onAnytimeClick()
    }

    interface FlexibleWithDatesCheckChangeListener {
        fun onCheckChanged(checked: Boolean)
    }

    fun showFlexibleWithDates() {
        findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.visibility = VISIBLE
    }

    fun hideFlexibleWithDates() {
        findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.visibility = GONE
    }

    fun setFlexibleWithDatesChecked(checked: Boolean) {
        // Applied in a posted runnable, so the checked state is set after work already queued on
        // the view.
        findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.post {
            findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.let {
                it.isChecked = checked
            }
        }
    }

    fun setFlexibleWithDatesText(resId: Int) {
        findViewById<AppCompatCheckBox>(ViewIds.id.cbFlexibleWithDates)?.setText(resId)
    }
}
