/*
 * Renders the wait between two consecutive segments. The walking icon is set when the layout is
 * inflated. bindLayover then works out the gap in minutes from the UTC timestamps, and
 * showLayoverInfo writes a formatted, partly highlighted sentence. If either timestamp yields null
 * or the arrival city is missing, the text stays as inflated.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.RouteX
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.DurationFormatter
import com.obnodex.android.utils.Utils

class TicketTransferItemView @JvmOverloads constructor(
    context: Context) :
    FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.ticket_transfer_item, this, true)

        // Set the walking drawable dynamically
        val drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_directions_walk_grey_24dp)
        val layoverInfoTextView = findViewById<TextView>(ViewIds.layoverInfo)
        layoverInfoTextView?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    fun bindLayover(previousRoute: RouteX, currentRoute: RouteX) {
        // Both timestamps are parsed with the same pattern into epoch milliseconds. A null from
        // parseDate skips the update entirely.
        val previousArrivalTime = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", previousRoute.utcArrival)?.time
        val currentDepartureTime = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", currentRoute.utcDeparture)?.time
        val layoverLocation = previousRoute.cityTo

        if (previousArrivalTime != null && currentDepartureTime != null && layoverLocation != null) {
            // Divides the millisecond difference down to whole minutes, dropping seconds. An
            // arrival at 10:00 and a departure at 11:45 differ by 6,300,000 ms, giving 105
            // minutes. A departure earlier than the arrival gives a negative count.
            val layoverMinutes = ((currentDepartureTime - previousArrivalTime) / 1000 / 60).toInt()
            showLayoverInfo(layoverMinutes, layoverLocation)
        }
    }

    private fun showLayoverInfo(layoverMinutes: Int, layoverCity: String) {
        val layover = resources.getString(R.string.layover)
        val layoverInfoText = resources.getString(R.string.layover_info)
        // The layover_info format takes three arguments in this order: the layover label, the
        // formatted duration and the city.
        val finalText = String.format(layoverInfoText, layover, DurationFormatter.formatDuration(context, layoverMinutes), layoverCity)
        // The highlighted part is everything after the first layover.length characters. It matches
        // the text after the label only when the format puts the label first.
        val highlightText = finalText.substring(layover.length)
        Utils.highlightMatchWithFont(highlightText, finalText,
            findViewById<TextView>(ViewIds.layoverInfo), R.color.grey_666674, R.string.font_family_medium)
    }
}
