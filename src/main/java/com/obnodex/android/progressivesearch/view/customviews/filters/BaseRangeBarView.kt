/*
 * Wraps a RangeBar slider with a title, min and max labels and a value label, all showing minute
 * counts as hours and minutes. setRange installs the listener and bounds, places the slider's
 * upper thumb and refreshes every label. After that, dragging reports the upper value to the
 * listener, while the value label is refreshed only when the drag ends. Subclasses can reformat
 * the labels by overriding updateValueText and updateLabels. The bar's lower value is never read.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.ui.view.RangeBar

open class BaseRangeBarView(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private var listener: OnValueChangeListener? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * These hold the Int extremes until setRange runs; updateLabels and resetSelection read them,
     * so calling either one earlier uses those extremes.
     */
    protected var min: Int = Int.MIN_VALUE
    protected var max: Int = Int.MAX_VALUE

    init {
        initView()
        applyAttributes(context, attrs)
    }

    /**
     * The bar gets its bounds before its selected value, and the labels are refreshed last from
     * the stored min and max. Setting the selection here does not call the listener.
     */
    fun setRange(min: Int, max: Int, selected: Int, onChangeListener: OnValueChangeListener) {
        this.listener = onChangeListener
        this.min = min.toInt()
        this.max = max.toInt()
        setBarRange(this.min, this.max)
        setSelectedMax(selected.toInt())
        updateLabels()
    }

    protected fun setBarRange(min: Int, max: Int) {
        val b = findCachedView(ViewIds.Ids.rbDurationSlider) as RangeBar?
        b?.setRange(min, max)
    }

    @SuppressLint("ResourceType")
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_base_rangebar, this, true)
        orientation = VERTICAL

        // findCachedView is open but is called here during construction, so an override runs
        // before any subclass fields are initialised.
        val durationSlider = findCachedView(ViewIds.Ids.rbDurationSlider) as RangeBar?
        durationSlider?.setOnRangeSeekBarChangeListener(object : RangeBar.RangeBarChangeListener {
            override fun onTouchStarted() {
                /* no-op */
            }

            override fun onRangeChanged(bar: RangeBar, minValue: Double?, maxValue: Double?) {
                // Fires while dragging; the value is truncated to whole minutes, so 90.7 becomes
                // 90.
                maxValue?.let { notifyListener(it.toInt()) }
            }

            override fun onRangeFinished(tRangeSeekBar: RangeBar, minValue: Double?, maxValue: Double?) {
                // The value label catches up only when the drag finishes.
                maxValue?.let { updateValueText(it.toInt()) }
            }
        })
    }

    @SuppressLint("ResourceType")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        try {
            if (attrs != null) {
                val ta = context.obtainStyledAttributes(attrs, ViewIds.Styleables.BaseRangeBarView)

                val label = ta.getString(0)
                setLabel(label)

                ta.recycle()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setLabel(label: String?) {
        (findCachedView(ViewIds.Ids.tvTitle) as TextView?)?.text = label
    }

    private fun setSelectedMax(value: Int) {
        val b = findCachedView(ViewIds.Ids.rbDurationSlider) as RangeBar?
        b?.setSelectedMaxValue(value)
        updateValueText(value)
    }

    private fun notifyListener(value: Int) {
        listener?.onValueChanged(value)
    }

    /**
     * Splits minutes into hours and remainder; for example, 135 gives 2 and 15 for the format
     * string.
     */
    open fun updateValueText(selectedMax: Int) {
        val text = String.format(
            context.resources.getString(R.string.filters_hours_and_minutes),
            selectedMax / 60,
            selectedMax % 60
        )

        (findCachedView(ViewIds.Ids.tvValues) as TextView?)?.text = text.trim()
    }

    open fun updateLabels() {
        val minLabel = String.format(
            context.resources.getString(R.string.filters_min_max_hours_and_minutes),
            min / 60,
            min % 60
        )
        (findCachedView(ViewIds.Ids.tvMinValue) as TextView?)?.text = minLabel

        val maxLabel = String.format(
            context.resources.getString(R.string.filters_min_max_hours_and_minutes),
            max / 60,
            max % 60
        )
        (findCachedView(ViewIds.Ids.tvMaxValue) as TextView?)?.text = maxLabel
    }

    /**
     * Passes the state on to the value label and the bar, so both follow the container.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (findCachedView(ViewIds.Ids.tvValues) as TextView?)?.isEnabled = enabled
        (findCachedView(ViewIds.Ids.rbDurationSlider) as RangeBar?)?.isEnabled = enabled
    }

    fun resetSelection() {
        // Moves the thumb to the upper bound and updates the text, without notifying the listener.
        setSelectedMax(max)
    }

    // Looks up child views by id and caches the result
    open fun findCachedView(id: Int): View? {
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

    interface OnValueChangeListener {
        fun onValueChanged(value: Int)
    }
}
