/*
 * Checkable transport filter item: a checked text view with a tinted icon, whose checked state is
 * the item's state. A tap anywhere on the item toggles that state and reports the new value to the
 * listener, unless setCheckable(false) has turned taps off. bind sets the icon, the text and the
 * listener in one call.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.obnodex.android.ViewIds
import com.obnodex.android.R

class NomadTransportItemView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context)
    }

    var nomadTransportItemListener: TransportItemListener? = null
    /**
     * Defaults to true; when false, taps are ignored, but setChecked still changes the state from
     * code.
     */
    private var checkable = true;

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_transport_item, this, true)
        setOnClickListener  {
            if (!checkable) {
                return@setOnClickListener
            }
            // isChecked is read again after the toggle, so the listener receives the new state.
            setChecked(!isChecked)
            nomadTransportItemListener?.onSelected(isChecked)
        }
    }

    fun bind(text: String, @DrawableRes drawableRes: Int, listener: TransportItemListener?) {
        AppCompatResources.getDrawable(context, drawableRes)?.let {
            // The icon is wrapped and tinted with a color state list, so its color follows the
            // text view's drawable state, such as checked.
            val wrapped = DrawableCompat.wrap(it)
            DrawableCompat.setTintList(
                wrapped,
                ContextCompat.getColorStateList(context, R.color.selector_nomad_filter_transport_item)
            )
            findViewById<AppCompatCheckedTextView>(ViewIds.ctv)?.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
        }
        findViewById<AppCompatCheckedTextView>(ViewIds.ctv)?.text = text
        this.nomadTransportItemListener = listener
    }

    /**
     * Sets the state without calling the listener; only taps notify it.
     */
    fun setChecked(checked: Boolean) {
        findViewById<AppCompatCheckedTextView>(ViewIds.ctv)?.isChecked = checked
    }

    val isChecked: Boolean get() {
        // Reports false when the checked text view is missing.
        return findViewById<AppCompatCheckedTextView>(ViewIds.ctv)?.isChecked ?: false
    }

    interface TransportItemListener {
        fun onSelected(checked: Boolean)
    }
}
