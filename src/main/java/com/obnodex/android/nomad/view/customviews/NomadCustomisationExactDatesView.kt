/*
 * Inflates a layout with arrival and departure text views, gives each a leading flight icon once
 * at construction, and fills their text through setDates. Only the two-argument constructor
 * exists, which is the one LayoutInflater calls when the view is declared in XML.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class NomadCustomisationExactDatesView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_customisation_exact_dates, this, true)
        // Runs after inflation, because the text views it looks up exist only once the layout is
        // attached to this frame.
        setupDrawables(context)
    }

    private fun setupDrawables(context: Context) {
        // The icon goes in the left slot only, at its intrinsic size; top, right and bottom stay
        // empty.
        findViewById<TextView>(ViewIds.tvArrival)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_flight_land), null, null, null)
        findViewById<TextView>(ViewIds.tvDeparture)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_flight_takeoff), null, null, null)
    }

    fun setDates(arrival: String?, departure: String?) {
        findViewById<TextView>(ViewIds.tvArrival)?.setText(arrival)
        findViewById<TextView>(ViewIds.tvDeparture)?.setText(departure)
    }
}
