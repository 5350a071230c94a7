package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRadioButton
import com.obnodex.android.ViewIds
import com.obnodex.android.R

class StopsView(
    context: Context,
    attributeSet: AttributeSet
) : LinearLayout(context, attributeSet) {

    private var listener: OnStopSelectedListener? = null
    private var maxStops: Int = Int.MAX_VALUE
    interface OnStopSelectedListener {
        /**
         * Called when a stop option is selected
         * @param maxStops 0 = direct, 1 = 1 stop, otherwise the value given for any number of stops
         */
        fun onStopSelected(maxStops: Int)
    }

    init {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.filter_stops_view, this, true)
        setupClickListeners()
    }

    /**
     * Set up the stops options
     * @param maxStopsAvailable Value reported when the "Any Stop" option is clicked
     * @param selectedMaxStops Currently selected maximum stops value
     * @param listener Callback for when a stop option is selected
     */
    fun setupStops(
        maxStopsAvailable: Int,
        selectedMaxStops: Int,
        listener: OnStopSelectedListener
    ) {
        this.listener = listener
        this.maxStops = maxStopsAvailable

        // Set initial selection
        selectStopOption(selectedMaxStops)
    }

    private fun selectStopOption(maxStops: Int) {
        when (maxStops) {
            0 -> findViewById<AppCompatRadioButton>(ViewIds.rbDirect)?.isChecked = true
            1 -> findViewById<AppCompatRadioButton>(ViewIds.rbOneStop)?.isChecked = true
            else -> findViewById<AppCompatRadioButton>(ViewIds.rbAnyStop)?.isChecked = true
        }
    }

    private fun setupClickListeners() {
        findViewById<AppCompatRadioButton>(ViewIds.rbDirect)?.setOnClickListener {
            listener?.onStopSelected(0)
        }

        findViewById<AppCompatRadioButton>(ViewIds.rbOneStop)?.setOnClickListener {
            listener?.onStopSelected(1)
        }

        findViewById<AppCompatRadioButton>(ViewIds.rbAnyStop)?.setOnClickListener {
            listener?.onStopSelected(maxStops)
        }
    }
    
    /**
     * Selects the "Any Stop" option
     */
    fun selectAnyStop() {
        findViewById<AppCompatRadioButton>(ViewIds.rbAnyStop)?.isChecked = true
    }

    /**
     * Enable or disable this view
     * @param enabled True to enable, false to disable
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<AppCompatRadioButton>(ViewIds.rbDirect)?.isEnabled = enabled
        findViewById<AppCompatRadioButton>(ViewIds.rbOneStop)?.isEnabled = enabled
        findViewById<AppCompatRadioButton>(ViewIds.rbAnyStop)?.isEnabled = enabled
    }
}
