/*
 * Wrapper that inflates a layout holding a NomadTicketDetailsView with id ticketView and forwards
 * both setters to it; if that child is missing, the calls do nothing. Call setData before
 * setAirportInfo, because the inner setData rebuilds its flight views and airport info set earlier
 * is lost.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.nomad.model.pojo.NomadItemData

class NomadTicketDetailsContainerView: FrameLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_ticket_details_container_view, this, true)
    }

    fun setData(data: NomadItemData?) {
        findViewById<NomadTicketDetailsView>(ViewIds.ticketView)?.setData(data)
    }

    fun setAirportInfo(data: Map<String, AirportInfo?>?) {
        findViewById<NomadTicketDetailsView>(ViewIds.ticketView)?.setAirportInfo(data)
    }
}
