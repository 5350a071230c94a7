/*
 * Shows a full-size message state with text, a button and an illustration, in two variants that
 * differ only in the drawable. Each show call empties the container, stores the caller's listener
 * in a shared field and adds a freshly inflated info view. That view forwards button taps to
 * whichever listener was stored last. The container layout inflated at construction is removed by
 * the first show or clear call.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.obnodex.android.R

open class GenericInfoView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_generic_info_container, this, true)
    }

    interface OnButtonClickListener {
        fun onClick()
    }

    /**
     * removeAllViews runs first, so repeated calls replace the current state instead of stacking
     * views.
     */
    fun showNotFound(message: String?, buttonLabel: String, onButtonClickListener: OnButtonClickListener) {
        removeAllViews()

        mListener = onButtonClickListener

        val res = resources

        val notFoundDataView = createInfoView(message, buttonLabel, VectorDrawableCompat.create(res, R.drawable.img_not_found, null))
        addView(notFoundDataView)
    }

    /**
     * Inflated with attachToRoot false, so the caller decides when to add it. The click lambda
     * reads mListener at tap time rather than capturing one listener.
     */
    private fun createInfoView(infoText: String?, buttonText: String?, decorationDrawable: Drawable?): View? {
        val notFoundDataView = LayoutInflater.from(context).inflate(R.layout.view_generic_info, this, false)

        notFoundDataView?.findViewById<TextView>(R.id.tvMessage)?.setText(infoText)

        notFoundDataView?.findViewById<Button>(R.id.btAction)?.setOnClickListener { mListener?.onClick() }
        notFoundDataView?.findViewById<Button>(R.id.btAction)?.setText(buttonText)

        notFoundDataView?.findViewById<ImageView>(R.id.ivMessageImage)?.setImageDrawable(decorationDrawable)

        return notFoundDataView
    }

    fun showNoInternet(message: String?, buttonLabel: String, onButtonClickListener: OnButtonClickListener) {
        removeAllViews()

        mListener = onButtonClickListener

        val res = resources

        val noInternetView = createInfoView(message, buttonLabel, VectorDrawableCompat.create(res, R.drawable.img_no_internet, null))
        addView(noInternetView)
    }

    fun clear() {
        removeAllViews()
    }

    private var mListener: OnButtonClickListener? = null
}
