/*
 * Shows a placeholder card while destinations load. It inflates the loading layout, reads its page
 * position from the arguments in onCreate, and reports clicks to cardClickListener with that
 * position and no locations.
 */
package com.obnodex.android.nomad.view.topdestinations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.fragments.BaseFragment

class LoadingDestinationFragment : BaseFragment() {

    var position: Int = 0
        private set

    var cardClickListener : NomadTopDestinationsView.CardClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the position stays 0.
        arguments?.let {
            position = it.getInt("position")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_destination_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListener()
    }

    private fun setupClickListener() {
        requireView().findViewById<CardView>(ViewIds.destinationRootView).setOnClickListener{
            // With null locations the hosting view only scrolls to this page, or, if it is already
            // current at position 0, starts adding a destination; at any other current position
            // the click does nothing.
            cardClickListener?.onDestinationCardClicked(null, position, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object LoadingDestinationFactory {

        fun newInstance(position: Int, listener: NomadTopDestinationsView.CardClickListener?): LoadingDestinationFragment = LoadingDestinationFragment().apply {
            val args = Bundle().apply {
                putInt("position", position)
            }
            arguments = args
            cardClickListener = listener
        }
    }
}
