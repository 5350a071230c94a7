/*
 * Draws one leg of a search result as a compact row: carrier logo, a counter for extra carriers,
 * departure and arrival times, places, the departure day and an optional strip for nights between
 * legs. bindRoute fills the row from a Route and the leg after it, while setSearchingView turns
 * the same child views into grey placeholder blocks. Both methods write the same views, so each
 * one undoes what the other changed: bindRoute clears the text backgrounds that the placeholder
 * sets, and setSearchingView hides the counter and replaces the logo. Each child lookup is
 * null-safe, so a layout without one of the ids just skips that field.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

import com.bumptech.glide.Glide
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.Route
import com.obnodex.android.utils.DateUtils

class NomadResultRouteView @JvmOverloads constructor(
    context: Context) : FrameLayout(context) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_result_route_view, this, true)
    }


    /**
     * nextRoute is read only for its utcDeparture, to decide whether the nights strip shows.
     * configVersion goes to TripFormatter to build the logo URL. A null route leaves the place
     * fields empty, hides the counter and the nights strip, and shows the grey logo.
     */
    fun bindRoute(route: Route?, nextRoute: Route?, configVersion: Int) {
        var airlineLogoLoaded = false
        // The logo is only requested when the first segment is present
        route?.route?.firstOrNull()?.let {
            val logoUrl = TripFormatter.airlineLogoUrl(
                configVersion,
                it.airline, it.vehicleType)
            val drawable = Glide.with(context).load(logoUrl)
                .placeholder(R.color.grey_B3BDBDBD)
                .into(findViewById<ImageView>(ViewIds.airlineLogo))

            if (drawable != null) {
                airlineLogoLoaded = true
            }
        }

        // Reached when the route has no first segment, so the logo slot gets the grey placeholder
        // colour instead of keeping an earlier image.
        if (!airlineLogoLoaded) {
            findViewById<ImageView>(ViewIds.airlineLogo)?.let {
                it.setImageResource(R.color.grey_B3BDBDBD)
            }
        }

        // Counts distinct airline values across the segments, minus one, and segments with a null
        // airline share one key. Example: airlines X, Y, X give 2 distinct values, so stops is 1
        // and the counter shows 1. A route with a single airline gives 0 and a null route gives
        // -1, and both hide the counter.
        val stops =  (route?.route?.distinctBy { it?.airline }?.size ?: 0) -1
        if (stops >= 1) {
            findViewById<FloatingCounterView>(ViewIds.vFloatingCountView)?.let {
                it.setVisibility(View.VISIBLE)
            }
            findViewById<FloatingCounterView>(ViewIds.vFloatingCountView)?.let {
                it.setCount(stops)
            }
        } else {
            findViewById<FloatingCounterView>(ViewIds.vFloatingCountView)?.let {
                it.setVisibility(View.GONE)
            }
        }

        // The input pattern has a literal 'Z', and the output is a 12-hour clock with an AM/PM
        // marker. Nulling the background drops any placeholder shape left by setSearchingView.
        findViewById<TextView>(ViewIds.tvDepartureTime)?.let { textView ->
            textView.background = null
            textView.text = DateUtils.formatDateTime(
                route?.localDeparture,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm a"
            )
        }

        findViewById<TextView>(ViewIds.tvArrivalTime)?.let { textView ->
            textView.background = null
            textView.text = DateUtils.formatDateTime(
                route?.localArrival,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm a"
            )
        }

        findViewById<TextView>(ViewIds.tvDeparturePlace)?.let { textView ->
            textView.background = null
            textView.text =  route?.route?.firstOrNull()?.cityFrom
        }

        findViewById<TextView>(ViewIds.tvArrivalPlace)?.let { textView ->
            textView.background = null
            textView.text =  route?.route?.lastOrNull()?.cityTo
        }

        // Uses the same departure timestamp as the time field, printed as day of month and short
        // month name.
        findViewById<TextView>(ViewIds.tvDepartureDate)?.let { textView ->
            textView.background = null
            textView.text =  DateUtils.formatDateTime(
                route?.localDeparture,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM"
            )
        }

        // The nights strip needs this leg's arrival, the next leg's departure and a destination
        // city. If any one is missing the strip is hidden, which includes the case where nextRoute
        // is null.
        if (route?.utcArrival == null || nextRoute?.utcDeparture == null || route.route?.lastOrNull()?.cityTo == null) {
            findViewById<NomadResultNightsView>(ViewIds.nightsView)?.let {
                it.setVisibility(View.GONE)
            }
        } else {
            findViewById<NomadResultNightsView>(ViewIds.nightsView)?.let {
                it.setVisibility(View.VISIBLE)
            }
            val city =  route.route?.lastOrNull()?.cityTo
            // TripFormatter works out the night count from both legs, and the city shown is this
            // leg's final cityTo.
            val nights = TripFormatter.layoverDays(route, nextRoute)
            findViewById<NomadResultNightsView>(ViewIds.nightsView)?.setNights(nights, city)
        }
    }

    /**
     * isHavingStayNights chooses between showing the nights strip in its reset state and hiding
     * it.
     */
    fun setSearchingView(isHavingStayNights: Boolean){
        findViewById<ImageView>(ViewIds.airlineLogo)?.let {
            it.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.shape_searching_view_bg))
        }

        findViewById<FloatingCounterView>(ViewIds.vFloatingCountView)?.let {
            it.setVisibility(View.GONE)
        }

        // Runs of spaces keep each field non-empty while the searching shape is its background.
        // Times and the date get eight spaces and places get seven.
        findViewById<TextView>(ViewIds.tvDepartureTime)?.let { textView ->
            textView.setText("        ")
            textView.setBackgroundResource(R.drawable.shape_searching_view_bg)
        }
        findViewById<TextView>(ViewIds.tvArrivalTime)?.let { textView ->
            textView.setText("        ")
            textView.setBackgroundResource(R.drawable.shape_searching_view_bg)
        }
        findViewById<TextView>(ViewIds.tvDeparturePlace)?.let { textView ->
            textView.setText("       ")
            textView.setBackgroundResource(R.drawable.shape_searching_view_bg)
        }
        findViewById<TextView>(ViewIds.tvArrivalPlace)?.let { textView ->
            textView.setText("       ")
            textView.setBackgroundResource(R.drawable.shape_searching_view_bg)
        }
        findViewById<TextView>(ViewIds.tvDepartureDate)?.let { textView ->
            textView.setText("        ")
            textView.setBackgroundResource(R.drawable.shape_searching_view_bg)
        }

        if(isHavingStayNights){
            findViewById<NomadResultNightsView>(ViewIds.nightsView)?.let {
                it.setVisibility(View.VISIBLE)
                it.reset()
            }
        } else {
            findViewById<NomadResultNightsView>(ViewIds.nightsView)?.let {
                it.setVisibility(View.GONE)
            }
        }
    }
}
