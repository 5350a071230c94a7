/*
 * Forwards a card click to the fragment's card listener with the destination's non-null locations,
 * the fragment's page position and the continent name; null locations skip the call.
 */
package com.obnodex.android.nomad.view.topdestinations

import android.view.View
import com.obnodex.android.nomad.model.pojo.TopDestinations

internal class DestinationClickListener(private val destination: TopDestinations,
                               private val fragment: DestinationFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        destination.locations?.filterNotNull()?.let {
            fragment.cardClickListener?.onDestinationCardClicked(it, fragment.position, destination.continentName)
        }
    }
}
