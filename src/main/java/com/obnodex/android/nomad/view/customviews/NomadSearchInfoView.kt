/*
 * Inflates a compact summary of a search and shows its departure and return date ranges, each
 * formatted by TripFormatter.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData

class NomadSearchInfoView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_search_info_view, this, true)
    }

    /**
     * Needs non-null data; the same formatter as the form is used, with isReturn set only for the
     * return date, so both views show matching text.
     */
    fun setData(nomadSearchFormData: NomadSearchFormData) {
        findViewById<TextView>(ViewIds.Id.tvDepartureTime)?.setText(TripFormatter.formatDateRange(context, nomadSearchFormData.departure))
        findViewById<TextView>(ViewIds.Id.tvReturnDate)?.setText(TripFormatter.formatDateRange(context, nomadSearchFormData.finalDestination, isReturn = true))
    }
}
