/*
 * Builds a vertical itinerary: for each non-null route it adds a header and a flight row, with a
 * nights-to-stay row between consecutive routes, and it ends with a note. setData clears all
 * children first, so repeated calls replace the list rather than add to it. setAirportInfo only
 * updates the TicketFlightView children that already exist, so it must follow setData.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.Route
import com.obnodex.android.utils.DateUtils

class NomadTicketDetailsView : LinearLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
    }

    fun setData(data: NomadItemData?) {
        removeAllViews()

        // Holds the last non-null route, so a null entry in the list is skipped without breaking
        // the pairing of layovers between real routes.
        var previousFlight: Route? = null

        val itemData: NomadItemData? = data
        if (null != itemData) {
            val routes = itemData.route
            if (routes != null) {
                for (item in routes) {
                    if (null == item) continue
                    if (null != previousFlight) {
                        // The layover place is where the last segment of the previous route ends;
                        // it stays null when that route has no segments.
                        val placeCode = previousFlight.route?.lastOrNull()?.cityTo

                        val layoverDays = TripFormatter.layoverDays(previousFlight, item)
                        // The layover spans from the previous route's local arrival to this
                        // route's local departure, both parsed with the given pattern and shown as
                        // day and short month.
                        val startDate = DateUtils.formatDate(
                            previousFlight.localArrival, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM"
                        )
                        val endDate = DateUtils.formatDate(
                            item.localDeparture, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM"
                        )
                        val nightsToStay = TicketNightsToStayView(context)
                        nightsToStay.bindNightsToStay(layoverDays, placeCode, startDate, endDate)
                        addView(nightsToStay)
                    }

                    val header = TicketFlightHeaderView(context)
                    header.setData(item)
                    addView(header)

                    val flight = TicketFlightView(context)
                    flight.setData(item)
                    addView(flight)

                    previousFlight = item
                }
            }
        }

        // The note is added even when data is null or has no routes, so the view holds at least
        // this child after every setData.
        val note = TicketDetailsNoteView(context)
        addView(note)
    }

    fun setAirportInfo(data: Map<String, AirportInfo?>?) {
        for (i in 0 until childCount) {
            // The safe cast skips header, layover and note children; only flight rows receive the
            // airport map.
            val flightView = getChildAt(i) as? TicketFlightView
            flightView?.setAirportInfo(data)
        }
    }
}
