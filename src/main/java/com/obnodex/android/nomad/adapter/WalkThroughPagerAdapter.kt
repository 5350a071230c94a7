/*
 * Pages through the walkthrough items, one fragment per item in list order; positions map straight
 * to list indices, so the count is the list size.
 */
package com.obnodex.android.nomad.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnodex.android.nomad.model.pojo.NomadWalkThroughItem
import com.obnodex.android.nomad.view.NomadWalkThroughItemFragment

class WalkThroughPagerAdapter(fragmentManager: FragmentManager, private val walkThroughItems: List<NomadWalkThroughItem>) : FragmentStatePagerAdapter(fragmentManager) {

  override fun getItem(position: Int): Fragment = NomadWalkThroughItemFragment.newInstance(walkThroughItems[position])

  override fun getCount() = walkThroughItems.size
}
