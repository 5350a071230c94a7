/*
 * Shows a ticket header with the route's origin and destination cities joined by the dash string,
 * plus the total trip duration formatted from minutes.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.Route
import com.obnodex.android.utils.DurationFormatter

class TicketFlightHeaderView @JvmOverloads constructor(
    context: Context) :
    FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.ticket_flight_header, this, true)
    }

    fun setData(route: Route) {
        // Single spaces are added on both sides of the dash resource in code.
        findViewById<TextView>(ViewIds.tv_cities)?.text = route.originCity +" "+ resources.getString(R.string.dash) +" "+ route.destinationCity
        // durationInMinutes is passed to DurationFormatter unchanged, together with the context.
        findViewById<TextView>(ViewIds.tv_duration)?.text = DurationFormatter.formatDuration(context, route.durationInMinutes)
    }
}
