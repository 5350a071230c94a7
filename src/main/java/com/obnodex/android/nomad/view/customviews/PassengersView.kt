/*
 * Dropdown form field whose setData shows the given passengers string, including null, directly as
 * its value text.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import com.obnodex.android.ui.view.DropdownFormView

class PassengersView(
    context: Context,
    attrs: AttributeSet?
) : DropdownFormView<String>(context, attrs) {
    override fun setData(data: String?) {
        setValueText(data)
    }
}
