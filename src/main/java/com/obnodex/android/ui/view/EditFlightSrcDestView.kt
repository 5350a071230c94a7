/*
 * Draws the from/to route row and reports taps on the from field, the to field and the swap icon
 * to a listener. It does not change its own labels on a swap; the owner has to write the new text
 * through setFromValue and setToValue.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.obnodex.android.R
import kotlinx.android.synthetic.main.view_edit_flight_src_dest.view.*

class EditFlightSrcDestView : FrameLayout {

    // While this is null, taps do nothing beyond animating the icon.
    var editFlightSrcDestViewListeners: EditFlightSrcDestViewListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_edit_flight_src_dest, this, true)

        ivToggle?.setOnClickListener {
            // The rotation is read when the tap happens, so during a running animation it is not 0
            // and the icon turns back toward 0. Otherwise each tap flips it between 0 and 180
            // degrees.
            if (ivToggle?.rotation == 0F) {
                ivToggle?.animate()?.rotation(180F)
            } else {
                ivToggle?.animate()?.rotation(0F)
            }
            // The listener is called as soon as the animation starts, without waiting for it to
            // finish.
            editFlightSrcDestViewListeners?.onSwapClick()
        }

        fromClickContainer?.setOnClickListener { editFlightSrcDestViewListeners?.onFromClick() }
        toClickContainer?.setOnClickListener { editFlightSrcDestViewListeners?.onToClick() }
    }

    fun setFromValue(value: String) {
        tvFromValue?.text = value
    }

    fun setToValue(value: String) {
        tvToValue?.text = value
    }

    interface EditFlightSrcDestViewListener {
        fun onFromClick()

        fun onToClick()

        fun onSwapClick()
    }
}
