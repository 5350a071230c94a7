/*
 * Supplies one OfferListFragment per page of a pager: page 0 is an all-offers category and is
 * followed by one page per response category. getItem and getPageTitle both resolve their page
 * through getCategory, so fragments and titles stay aligned. With no categories the count is 0, so
 * page 0 is never requested.
 */
package com.obnodex.android.offers.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnodex.android.R
import com.obnodex.android.offers.model.pojo.Category
import com.obnodex.android.offers.model.pojo.OffersResponse
import com.obnodex.android.offers.view.OfferListFragment

/**
 * Pager adapter with one page of offers per category.
 *
 *
 * See [Category].
 */
class OffersPagerAdapter(private val context: Context, fragmentManager: FragmentManager,
                         private val offersResponse: OffersResponse) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(i: Int): Fragment {
        return OfferListFragment.newInstance(getCategory(i))
    }

    override fun getCount(): Int {
        val size = offersResponse.offerCategories.size
        // One extra page for the "all" category when there are categories.
        return if (size != 0) size + 1 else size
    }

    override fun getPageTitle(i: Int): CharSequence {
        return getCategory(i).name
    }

    /**
     * Page 0 builds the all-offers category from a localized title, and page i for i ≥ 1 maps to
     * offerCategories[i - 1]. For example, with 3 categories, pages 1 to 3 map to indices 0 to 2.
     */
    fun getCategory(i: Int): Category {
        if (i == 0) {
            val offerAllCategory = context.getString(R.string.off_all_title)
            return Category.getFirstCategory(offerAllCategory)
        } else {
            return offersResponse.offerCategories[i - 1]
        }
    }
}
