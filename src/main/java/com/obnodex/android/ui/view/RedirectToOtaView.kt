/*
 * Screen shown while redirecting to a named site. It inflates its layout on creation.
 * showBookingDetails writes the brand name into the heading and a formatted intro string, then
 * fills in the booking summary only when all its details are present.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import kotlin.text.isNullOrBlank

class RedirectToOtaView(context: Context) : FrameLayout(context) {

    init {
        this.inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_redirect_to_ota, this, true)
    }

    fun showBookingDetails(brandName: String?, dateTime: String?, fare: String?, srcDest: String?) {
        findViewById<TextView>(ViewIds.tvBrandNameLarge)?.text = brandName

        findViewById<TextView>(ViewIds.tvSiteIntro)?.text = resources.getString(R.string.please_wait_while_we_redirect_you_to, brandName)

        // If the route, fare or date-time is null or blank, the whole bottom container is hidden,
        // so a partial summary never appears.
        if (srcDest.isNullOrBlank() || fare.isNullOrBlank() || dateTime.isNullOrBlank()) {
            findViewById<RelativeLayout>(ViewIds.rlBottomContainer)?.visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tvSrcDest)?.text = srcDest

            findViewById<TextView>(ViewIds.tvFare)?.text = fare

            findViewById<TextView>(ViewIds.tvDateTime)?.text = dateTime

            findViewById<TextView>(ViewIds.tvBrandName)?.text = brandName
        }

    }
}
