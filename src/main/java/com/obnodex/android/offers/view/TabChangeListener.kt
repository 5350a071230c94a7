/*
 * Each time the pager settles on a page, an analytics event is logged with the id and name of that
 * page's category, looked up through OffersPagerAdapter.getCategory. The scroll callbacks do
 * nothing.
 */
package com.obnodex.android.offers.view

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.obnodex.android.offers.adapter.OffersPagerAdapter
import com.obnodex.core.Analytics

class TabChangeListener(private val adapter: OffersPagerAdapter) : ViewPager.OnPageChangeListener {

	override fun onPageSelected(position: Int) {
		val bundle = Bundle()
		val category = adapter.getCategory(position)
		bundle.putInt("category_id", category.id)
		bundle.putString("category_name", category.name)
		Analytics.getInstance().logEventWithParams("offers_tab_clicked", bundle)
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
	}

	override fun onPageScrollStateChanged(state: Int) {
	}
}
