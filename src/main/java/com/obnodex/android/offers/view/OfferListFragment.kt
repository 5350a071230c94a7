/*
 * Shows one category's offers as a vertical list. newInstance stores the Category in the
 * fragment's arguments. onActivityCreated reads it back, asks the host OffersActivity for that
 * category's offers and binds them to an OffersAdapter that uses an OfferClickListener. The click
 * lock below is shared with that listener so that quick repeated taps open only one details
 * screen.
 */
package com.obnodex.android.offers.view

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.offers.adapter.OffersAdapter
import com.obnodex.android.offers.model.pojo.Category
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.utils.Utils
import kotlinx.android.synthetic.main.fragment_offer_list.*

class OfferListFragment : BaseFragment() {
	// Set and cleared by OfferClickListener; while true, item taps are ignored.
	private var clickLocked = false
	internal fun setClickLocked(clickLocked: Boolean) {
		this.clickLocked = clickLocked
	}
	internal fun isClickLocked(): Boolean {
		return clickLocked
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_offer_list, container, false)
	}

	override fun onActivityCreated(bundle: Bundle?) {
		super.onActivityCreated(bundle)
		val category: Category? = arguments?.getParcelable("Category")
		if (category != null) {
			// This is null when the host is not an OffersActivity or when it has no list for this
			// id. The failure is then reported to Crashlytics and the list stays empty.
			val offers: List<Offer>? = getOffersFor(category)
			if (offers != null) {
				bindOffers(offers)
			} else {
				Crashlytics.logException(RuntimeException("No offers for category " + category.name))
			}
		} else {
			Log.e("OfferListFragmentTag", "No data")
		}
	}

	private fun getOffersFor(category: Category): List<Offer>? {
		if (activity is OffersActivity) {
			return (activity as OffersActivity).getOffersForCategory(category.id)
		}
		return null
	}

	private fun bindOffers(offers: List<Offer>) {
		applyListPadding()
		rvOffers.layoutManager = LinearLayoutManager(activity,
			RecyclerView.VERTICAL, false)
		// The adapter receives the same item width that OffersActivity computes for its fetch, as
		// whole pixels.
		rvOffers.adapter = OffersAdapter(offers, OfferClickListener(this), Utils.getOfferItemWidth(activity).toInt())
	}

	private fun applyListPadding() {
		// Padding is added only below KitKat, with twice the spacing at the bottom. For example, a
		// spacing of 8 px gives padding of 8, 8, 8 and 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			val size = resources.getDimension(R.dimen.offer_item_spacing).toInt()
			rvOffers.setPadding(size, size, size, size * 2)
		}
	}

	companion object {
		fun newInstance(category: Category): OfferListFragment {
			val args = Bundle()
			// The Category is stored under the key that onActivityCreated reads back.
			args.putParcelable("Category", category)
			val fragment = OfferListFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
