/*
 * Inflates a layout with a place field and a date field and lets callers set each one's label and
 * value. setListener makes both fields report taps to the listener and gives them a themed
 * background; a null listener removes both click handlers and clears the backgrounds again.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.ui.view.EditFlightValueViewBase

class NomadPlaceAndDateView : FrameLayout {
    /**
     * The click handlers read this field at tap time, so a tap reaches whichever listener is
     * current.
     */
    private var listener:PlaceAndDateListener? = null

    fun setListener(value: PlaceAndDateListener?) {
        listener = value
        // The handlers and the themed backgrounds are set only here, so the fields do not respond
        // to taps until a non-null listener arrives.
        if (listener != null) {
            findViewById<EditFlightValueViewBase>(ViewIds.place)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onPlaceClicked()
                }
            })
            findViewById<EditFlightValueViewBase>(ViewIds.place)?.applyThemeBackground()
            findViewById<EditFlightValueViewBase>(ViewIds.date)?.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onDateClicked()
                }
            })
            findViewById<EditFlightValueViewBase>(ViewIds.date)?.applyThemeBackground()
        } else {
            // The null branch undoes both steps of the branch above for each field: the click
            // handler and the background.
            findViewById<EditFlightValueViewBase>(ViewIds.place)?.setOnClickListener(null)
            findViewById<EditFlightValueViewBase>(ViewIds.place)?.clearBackground()
            findViewById<EditFlightValueViewBase>(ViewIds.date)?.setOnClickListener(null)
            findViewById<EditFlightValueViewBase>(ViewIds.date)?.clearBackground()
        }
    }

    interface PlaceAndDateListener {
        fun onPlaceClicked()
        fun onDateClicked()
    }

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
        LayoutInflater.from(context).inflate(R.layout.view_nomad_place_and_date, this, true)
    }

    /**
     * The value setters accept null and pass it on unchanged; the label setters need a non-null
     * label.
     */
    fun setPlaceValue(value:String?){
        findViewById<EditFlightValueViewBase>(ViewIds.place)?.setValue(value)
    }
    fun setPlaceLabel(label:String) {
        findViewById<EditFlightValueViewBase>(ViewIds.place)?.setLabel(label)
    }
    fun setDateValue(value:String?){
        findViewById<EditFlightValueViewBase>(ViewIds.date)?.setValue(value)
    }
    fun setDateLabel(label:String) {
        findViewById<EditFlightValueViewBase>(ViewIds.date)?.setLabel(label)
    }
}
