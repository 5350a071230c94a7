/*
 * Shows the card for creating a new trip. It reuses the destination layout but fills it with a
 * fixed image and fixed strings instead of destination data, and reports clicks with its page
 * position and no locations. The position comes from the arguments in onCreate and the listener is
 * set by newInstance, so both are in place before the card can be clicked.
 */
package com.obnodex.android.nomad.view.topdestinations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.fragments.BaseFragment

class NewDestinationFragment : BaseFragment() {
    var position: Int = 0
        private set

    var cardClickListener : NomadTopDestinationsView.CardClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            position = it.getInt("position")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_new_destination, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
    }

    private fun bindViews() {
        // Sets the background directly; no photo is loaded for this card.
        requireView().findViewById<ImageView>(ViewIds.destinationBgImage)?.setImageResource(R.drawable.background_new_destination)

        requireView().findViewById<TextView>(ViewIds.destinationsTitle)?.text = getString(R.string.create_new_trip_title)
        requireView().findViewById<TextView>(ViewIds.destinationsDescription)?.text = getString(R.string.create_new_trip_desc)

        requireView().findViewById<TextView>(ViewIds.txtBtnAddDestination)?.text = getString(R.string.btn_add_destination)

        requireView().findViewById<CardView>(ViewIds.destinationRootView).setOnClickListener{
            // When this card is the current page at position 0 the hosting view calls
            // onAddDestinationClicked; at a non-current position the click only scrolls the pager
            // to it.
            cardClickListener?.onDestinationCardClicked(null, position, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object NewDestinationFactory {
        /**
         * Position goes into the arguments and is read back in onCreate; the listener is assigned
         * directly.
         */
        fun newInstance(position: Int, listener: NomadTopDestinationsView.CardClickListener?): NewDestinationFragment = NewDestinationFragment().apply {
            val args = Bundle().apply {
                putInt("position", position)
            }
            arguments = args
            cardClickListener = listener
        }
    }
}
