/*
 * Shows how many nights are spent in a city and the dates of the stay, with a night icon placed
 * before the nights text when the layout is inflated.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

import com.obnodex.android.R
import com.obnodex.android.ViewIds

class TicketNightsToStayView @JvmOverloads constructor(
    context: Context) :
    FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_ticket_details_nights_to_stay, this, true)

        val icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_night)
        findViewById<TextView>(ViewIds.tvNightsToStay)?.setCompoundDrawablesWithIntrinsicBounds(
            icon, null, null, null
        )
    }

    fun bindNightsToStay(nights: Int, city: String?, checkInDate: String?, checkOutDate: String?) {
        // nights is both the plural quantity, which picks the wording form, and the first format
        // argument, with city as the second.
        findViewById<TextView>(ViewIds.tvNightsToStay)?.text =
            context.resources.getQuantityString(R.plurals.nights_in, nights, nights, city)

        // The range shows only when both dates are non-null and non-empty. Otherwise a double dash
        // fills the field, so a stay with only one known date never shows half a range.
        if (!checkInDate.isNullOrEmpty() && !checkOutDate.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.tvStayDates)?.text =
                context.resources.getString(R.string.date_range, checkInDate, checkOutDate)
        } else {
            findViewById<TextView>(ViewIds.tvStayDates)?.text = "--"
        }
    }
}
