/*
 * Switches the inherited info view between a no-internet message and a not-found message, making
 * the view visible after either one; initView clears it and hides it again.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obnodex.android.ui.view.GenericInfoView

class FullScreenNomadSearchingErrorView : GenericInfoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun showInfo(title: String?, buttonText: String, noInternet: Boolean, onButtonClickListener: GenericInfoView.OnButtonClickListener) {
        // The flag alone picks the message; title, button text and click listener go unchanged to
        // whichever one is shown.
        if (noInternet) {
            showNoInternet(title, buttonText, onButtonClickListener)
        } else {
            showNotFound(title, buttonText, onButtonClickListener)
        }
        this.visibility = View.VISIBLE
    }

    public fun initView() {
        clear()
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        this.visibility = View.GONE
    }
}
