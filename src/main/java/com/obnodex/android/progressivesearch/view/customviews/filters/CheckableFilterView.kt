package com.obnodex.android.progressivesearch.view.customviews.filters

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout

abstract class CheckableFilterView(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var checkedText: CheckedFilterItem? = null
    private var checkedListener: ((Boolean) -> Unit)? = null

    init {
        setupClickListener()
    }

    /**
     * Returns the CheckBox reference for this view
     */
    abstract fun getCheckBox(): CheckBox?

    /**
     * Sets the checked text item
     */
    open fun setCheckedText(checkedText: CheckedFilterItem) {
        this.checkedText = checkedText
    }

    /**
     * Sets the listener told the new checked state after each click
     */
    fun setCheckedListener(listener: (Boolean) -> Unit) {
        checkedListener = listener
    }

    /**
     * Sets the checked state
     */
    fun setChecked(isChecked: Boolean) {
        checkedText?.isChecked = isChecked
        getCheckBox()?.isChecked = isChecked
    }

    /**
     * Sets up the click listener for the view
     */
    private fun setupClickListener() {
        setOnClickListener {
            val newCheckedState = getCheckBox()?.let { checkBox ->
                !checkBox.isChecked
            } ?: true

            checkedText?.isChecked = newCheckedState
            getCheckBox()?.isChecked = newCheckedState
            checkedListener?.invoke(newCheckedState)
        }
    }
}
