/*
 * Shows one top-destination card in a pager page. The destination, a fallback description and the
 * page position travel through the arguments bundle, are read back in onCreate and are bound to
 * the inflated views in onViewCreated. A click goes through DestinationClickListener, which reads
 * this fragment's position and cardClickListener, so both must be set before the card is clicked.
 */
package com.obnodex.android.nomad.view.topdestinations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.TopDestinations

class DestinationFragment : BaseFragment() {
    private var destination: TopDestinations? = null
    var position: Int = 0
        private set

    private var description: String? = null

    var cardClickListener : NomadTopDestinationsView.CardClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave destination and description null and position 0; with a null
        // destination bindDestination binds nothing.
        arguments?.let {
            destination = it.getParcelable("destination")
            description = it.getString("description")
            position = it.getInt("position")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_new_destination, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindDestination()
    }

    private fun bindDestination() {
        destination?.let {
            requireView().findViewById<TextView>(ViewIds.destinationsTitle)
                    ?.text = getString(R.string.top_destination_name, it.continentName)

            requireView().findViewById<TextView>(ViewIds.destinationsDescription)
                    ?.text = it.description ?: description?.format(it.continentName)

            requireView().findViewById<TextView>(ViewIds.txtBtnAddDestination)
                    ?.text = getString(R.string.btn_select_destination)

            requireView().findViewById<CardView>(ViewIds.destinationRootView)
                    .setOnClickListener(DestinationClickListener(it, this))

            // The first location's id picks the background photo; with no locations null is passed
            // on.
            loadBackground(it.locations?.firstOrNull()?.id)
        }
    }

    private fun loadBackground(placeId: String?) {
        // The placeholder shows until the photo loads, then the image is center-cropped with a
        // cross-fade.
        Glide.with(requireView().findViewById<ImageView>(ViewIds.destinationBgImage).context)
                .load(TripFormatter.placePhotoUrl(
                        requireView().findViewById<ImageView>(ViewIds.destinationBgImage).context, placeId))
                .placeholder(R.drawable.background_new_destination)
                .centerCrop()
                .crossFade()
                .into(requireView().findViewById<ImageView>(ViewIds.destinationBgImage))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object DestinationFactory {
        /**
         * Data goes into the arguments bundle under the same keys onCreate reads back; the
         * listener is assigned directly as a field.
         */
        fun newInstance(destinations: TopDestinations?, description: String, position: Int, listener: NomadTopDestinationsView.CardClickListener?): DestinationFragment = DestinationFragment().apply {
            val args = Bundle().apply {
                putParcelable("destination", destinations)
                putString("description", description)
                putInt("position", position)
            }
            arguments = args
            cardClickListener = listener
        }
    }

}
