/*
 * Opens the details screen for the offer bound to a tapped list item, then logs the tap. The Offer
 * is read from the view's tag, and the fragment's click lock is set for 600 ms so that repeated
 * taps are dropped. On Lollipop and later the screen opens with shared-element transitions.
 */
package com.obnodex.android.offers.view

import android.app.ActivityOptions
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.obnodex.android.R
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.core.Analytics

class OfferClickListener(private val fragment: OfferListFragment) : android.view.View.OnClickListener {
	override fun onClick(v: android.view.View?) {
		// Taps on views with no tag, or with a tag that is not an Offer, do nothing.
		val tag = v?.tag ?: return
		if (tag !is Offer) return
		val context = fragment.context ?: return
		if (fragment.isClickLocked()) return
		// Ignore further taps until the details screen had time to open
		fragment.setClickLocked(true)
		// The lock is cleared by a delayed post rather than at the end of this method, so any tap
		// within 600 ms returns at the check above.
		Handler().postDelayed({
			fragment.setClickLocked(false)
		}, 600)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Each pair ties a view in the tapped item to a transition name that the details
			// screen must reuse for the shared-element animation.
			val options: ActivityOptions =
				ActivityOptions.makeSceneTransitionAnimation(fragment.activity,
				android.util.Pair.create(v.findViewById<View>(R.id.ivIcon), "offer_brand_icon"),
				android.util.Pair.create(v.findViewById<View>(R.id.tvTitle), "offer_title"),
				android.util.Pair.create(v.findViewById<View>(R.id.tvValidity), "offer_valid_till"),
				android.util.Pair.create(v.findViewById<View>(R.id.offerCard), "offer_card"))

			fragment.startActivity(OfferDetailsActivity.createIntent(context, tag), options.toBundle())
		} else {
			fragment.startActivity(OfferDetailsActivity.createIntent(context, tag))
		}

		val bundle =
			Bundle()
		bundle.putInt("offer_id", tag.id)
		Analytics.getInstance().logEventWithParams(
			"offer_item_clicked", bundle)
	}
}
