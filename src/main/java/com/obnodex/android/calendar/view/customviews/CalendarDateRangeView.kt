/*
 * Shows a date-range header as either a start date and an end date joined by a hyphen, or a single
 * centre text, and setDateRangeMode switches between the two. Setters change the text, selected
 * state and leading drawable of each date. shakeEndDate wobbles the end date sideways, and it
 * caches the resting X on the first call.
 */
package com.obnodex.android.calendar.view.customviews

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class CalendarDateRangeView : FrameLayout {
    /**
     * -1 means the resting X has not been captured. It is read on the first shake and reused
     * later, so a shake started during an earlier one still ends at the true resting position.
     */
    private var endDateX: Float = -1f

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
        (LayoutInflater.from(context).inflate(R.layout.view_calendar_date_range, this, true))
        findViewById<TextView>(ViewIds.id.tvCenterText)?.isSelected = true
        findViewById<TextView>(ViewIds.id.tvCenterText)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_date_white_16dp), null, null, null)
    }

    fun setStartDate(startDate: String) {
        findViewById<TextView>(ViewIds.id.tvStartDate)?.text = startDate
    }

    fun setEndDate(startDate: String) {
        findViewById<TextView>(ViewIds.id.tvEndDate)?.text = startDate
    }

    fun setStartDateSelected(selected: Boolean) {
        findViewById<TextView>(ViewIds.id.tvStartDate)?.isSelected = selected
    }

    fun setEndDateSelected(selected: Boolean) {
        findViewById<TextView>(ViewIds.id.tvEndDate)?.isSelected = selected
    }

    fun setStartDateDrawable(resId: Int) {
        findViewById<TextView>(ViewIds.id.tvStartDate)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, resId), null, null, null)
    }

    fun setEndDateDrawable(resId: Int) {
        findViewById<TextView>(ViewIds.id.tvEndDate)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, resId), null, null, null)
    }

    fun shakeEndDate() {
        if (endDateX == -1f) {
            // Throws if the end date view is absent, because of !!.
            endDateX = findViewById<TextView>(ViewIds.id.tvEndDate)!!.x
        }
        // Example: width 200 px gives delta 10, so x runs through rest-10 and rest+10 three times,
        // then returns to rest over 700 ms.
        val delta = findViewById<TextView>(ViewIds.id.tvEndDate)!!.width * 0.05f //this defines how much is end date shaked
        val xPlus = endDateX + delta
        val xMinus = endDateX - delta
        val shake = ObjectAnimator.ofFloat(findViewById<TextView>(ViewIds.id.tvEndDate), "x", xMinus, xPlus, xMinus, xPlus, xMinus, xPlus, endDateX)
        shake.interpolator = DecelerateInterpolator()
        shake.duration = 700
        shake.start()
    }

    /**
     * True shows only the centre text; false hides it and shows the start date, the hyphen and the
     * end date.
     */
    fun setDateRangeMode(dateRangeMode: Boolean) {
        if (dateRangeMode) {
            findViewById<TextView>(ViewIds.id.tvHyphen)?.visibility = GONE
            findViewById<TextView>(ViewIds.id.tvStartDate)?.visibility = GONE
            findViewById<TextView>(ViewIds.id.tvEndDate)?.visibility = GONE
            findViewById<TextView>(ViewIds.id.tvCenterText)?.visibility = VISIBLE
        } else {
            findViewById<TextView>(ViewIds.id.tvCenterText)?.visibility = GONE
            findViewById<TextView>(ViewIds.id.tvHyphen)?.visibility = VISIBLE
            findViewById<TextView>(ViewIds.id.tvStartDate)?.visibility = VISIBLE
            findViewById<TextView>(ViewIds.id.tvEndDate)?.visibility = VISIBLE
        }
    }

    fun setCenterText(resId: Int) {
        // -1 is a sentinel meaning no resource, which shows "--".
        if (resId != -1) {
            findViewById<TextView>(ViewIds.id.tvCenterText)?.setText(resId)
        } else {
            findViewById<TextView>(ViewIds.id.tvCenterText)?.text = "--"
        }
    }

    fun setCenterText(text: String?) {
        // A null text shows "--" as well.
        findViewById<TextView>(ViewIds.id.tvCenterText)?.text = text ?: "--"
    }
}
