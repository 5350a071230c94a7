/*
 * Hosts a pager of destination cards and turns card clicks into DestinationsListener calls. The
 * constructor loads the card descriptions, setup supplies the fragment manager and listener and
 * fills the pager with no data, and updateDestinations later rebuilds the adapter with real data
 * while trying to keep the current page. Every rebuild posts a jump to page 0, which a restore
 * posted afterwards can override.
 */
package com.obnodex.android.nomad.view.topdestinations

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.adapter.TopDestinationsPagerAdapter
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.TopDestinations
import com.obnodex.android.ui.view.ScalingViewPager
import com.obnodex.core.Analytics

class NomadTopDestinationsView constructor(context: Context,
                                           attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var listener: DestinationsListener? = null
    /**
     * Stays null until setup, and populatePager does nothing while it is null.
     */
    private var factory: FragmentManager? = null
    private var descriptions = arrayOf<String>()

    init {
        inflateLayout(context)
        // Descriptions must be loaded before any populatePager call, since each adapter receives
        // the array as it is at creation.
        loadDescriptions()
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_top_destinations, this, true)
    }

    fun setup(fm: FragmentManager, listener: DestinationsListener) {
        this.factory = fm
        this.listener = listener
        populatePager(null, true)
    }

    private fun loadDescriptions() {
        descriptions = resources.getStringArray(R.array.nomad_top_destinations_descriptions)
    }

    fun updateDestinations(data: List<TopDestinations>?) {
        // Runs only after setup has installed an adapter; earlier calls are dropped.
        if (findViewById<ScalingViewPager>(ViewIds.destinationPager)?.adapter is TopDestinationsPagerAdapter) {
            // Read before the adapter is replaced and the jump to page 0 is posted.
            val currentPos = findViewById<ScalingViewPager>(ViewIds.destinationPager).currentItem

            populatePager(data, false)
            // Keep the previous page if it still exists
            if (currentPos < (data?.size ?: 0)) {
                // Posted after populatePager's own post, so it runs later and overrides the jump
                // to 0; e.g. page 3 with 5 destinations is restored, while with 2 destinations the
                // pager stays on page 0.
                findViewById<ScalingViewPager>(ViewIds.destinationPager).post { findViewById<ScalingViewPager>(ViewIds.destinationPager)?.setCurrentItem(currentPos) }
            }
        }
    }

    private fun populatePager(data: List<TopDestinations>?, hidMagicButton : Boolean) {
        if (factory != null) {
            findViewById<ScalingViewPager>(ViewIds.destinationPager)?.adapter = TopDestinationsPagerAdapter(factory!!, data, hidMagicButton, descriptions, object: CardClickListener {
                override fun onDestinationCardClicked(locations: List<Location>?, position: Int, description: String?) {
                    // A click on a card that is not the current page only scrolls to it; the
                    // action needs a second click once that card is current.
                    if (findViewById<ScalingViewPager>(ViewIds.destinationPager).currentItem != position) {
                        findViewById<ScalingViewPager>(ViewIds.destinationPager).setCurrentItem(position)
                    } else if (position == 0) {
                        // The first card adds a new destination
                        listener?.onAddDestinationClicked()
                        Analytics.getInstance().logCountersSelected("nomad_add_destination_from_card_click")
                    } else if (locations != null) {
                        listener?.onDestinationsSelected(locations, description)
                        Analytics.getInstance().logCountersSelected("nomad_select_destinations_from_card_click")
                    }
                }
            })

            findViewById<ScalingViewPager>(ViewIds.destinationPager)?.post { findViewById<ScalingViewPager>(ViewIds.destinationPager)?.setCurrentItem(0) }
        }
    }

    interface DestinationsListener {
        fun onAddDestinationClicked()
        fun onDestinationsSelected(locations: List<Location>, description: String?)
    }

    interface CardClickListener {
        fun onDestinationCardClicked(locations: List<Location>? = null, position: Int, description: String? = null)
    }
}
