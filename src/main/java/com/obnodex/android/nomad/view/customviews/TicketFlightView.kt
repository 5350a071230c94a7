/*
 * Builds a ticket's itinerary in the container layout: one RouteSegmentView per non-null segment,
 * with a TicketTransferItemView between each pair of consecutive segments describing the wait.
 * setData creates and appends these children. setAirportInfo later walks the same container and
 * hands airport data only to the segment views, so it has an effect only after setData has run.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.nomad.model.pojo.Route
import com.obnodex.android.nomad.model.pojo.RouteX
import com.obnodex.android.utils.Utils

class TicketFlightView @JvmOverloads constructor(
    context: Context) :
    FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.ticket_flight_view_layout, this, true)
    }

    fun setData(route: Route) {
        // The icon size is worked out once and shared by every segment view.
        val defaultAirlineLogo = Utils.getIconSizeForDensity(getContext())
        val container = findViewById<LinearLayout>(ViewIds.container)

        // Holds the last non-null segment seen, so null entries are skipped without breaking the
        // pairing. For segments A, null, B, the transfer item links A to B. Three non-null
        // segments give five children: segment, transfer, segment, transfer, segment.
        var previousRoute: RouteX? = null
        route.route?.forEach { currentRoute ->
            if (currentRoute != null) {
                if (previousRoute != null) {
                    val layoverItem = TicketTransferItemView(context).apply {
                        // The !! is needed because previousRoute is a local var changed inside the
                        // lambda, which Kotlin cannot smart-cast. The null check just above
                        // ensures it is set.
                        bindLayover(previousRoute!!, currentRoute)
                    }
                    container?.addView(layoverItem)
                }

                val segmentView = RouteSegmentView(context)
                segmentView.bindRoute(currentRoute, defaultAirlineLogo)
                container?.addView(segmentView)

                previousRoute = currentRoute
            }
        }
    }

    fun setAirportInfo(map: Map<String, AirportInfo?>?) {
        val layout = findViewById<LinearLayout>(ViewIds.container)
        layout?.let {
            val childCount = it.childCount
            // Transfer items are passed over by the type check, and map, even if null, is handed
            // to each segment view unchanged.
            for (i in 0 until childCount) {
                val view = it.getChildAt(i)
                if (view is RouteSegmentView) {
                    view.setAirportInfo(map)
                }
            }
        }
    }
}
