/*
 * A dropdown form field of strings whose setData passes the given string, null included, straight
 * to setValueText.
 */
package com.obnodex.android.hotelbooking.view

import android.content.Context
import android.util.AttributeSet
import com.obnodex.android.ui.view.DropdownFormView

class RoomsFor : DropdownFormView<String> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun setData(data: String?) {

        setValueText(data)
    }
}
