/*
 * Supplies the top-destinations pager with one fragment per page. A new-destination page always
 * comes first, then either a single loading page when hasHeader is set or one page per
 * topDestinations entry. getCount and getItem share this one-page offset.
 */
package com.obnodex.android.nomad.adapter

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnodex.android.nomad.model.pojo.TopDestinations
import com.obnodex.android.nomad.view.topdestinations.DestinationFragment
import com.obnodex.android.nomad.view.topdestinations.LoadingDestinationFragment
import com.obnodex.android.nomad.view.topdestinations.NewDestinationFragment
import com.obnodex.android.nomad.view.topdestinations.NomadTopDestinationsView

class TopDestinationsPagerAdapter(fm: FragmentManager, private val topDestinations: List<TopDestinations>?, private val hasHeader: Boolean, private val descriptions: Array<String>, private val listener: NomadTopDestinationsView.CardClickListener?) : FragmentStatePagerAdapter(fm) {

  override fun getItem(position: Int): Fragment {
    return when {
      position == 0 -> NewDestinationFragment.newInstance(position, listener)
      position == 1 && hasHeader -> LoadingDestinationFragment.newInstance(position, listener)
      else -> {
        // Skips the leading page; e.g. position 3 shows topDestinations[2] and, with two
        // descriptions, description 0.
        val realPosition = position - 1
        DestinationFragment.newInstance(topDestinations?.get(realPosition), getDescription(realPosition), position, listener)
      }
    }
  }

  /**
   * Descriptions repeat cyclically; the array must not be empty, because the modulo would divide
   * by zero.
   */
  private fun getDescription(position: Int) = descriptions[position % descriptions.size]

  /**
   * Left empty so the base adapter's saved state is not restored; pages are rebuilt only through
   * getItem.
   */
  override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

  /**
   * Position 0 always holds the new destination page; with the header only the loading page follows
   */
  override fun getCount(): Int = if (hasHeader) 2 else 1 + (topDestinations?.size ?: 0)

}
