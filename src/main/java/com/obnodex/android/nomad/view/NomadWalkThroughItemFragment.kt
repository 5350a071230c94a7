/*
 * Shows one walkthrough page: newInstance puts the item into the fragment's arguments as a
 * Parcelable, and onActivityCreated reads it back to fill the image and description views.
 */
package com.obnodex.android.nomad.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.nomad.model.pojo.NomadWalkThroughItem

class NomadWalkThroughItemFragment : BaseFragment() {
    companion object {
        fun newInstance(walkThroughItem: NomadWalkThroughItem): NomadWalkThroughItemFragment {
            return NomadWalkThroughItemFragment().apply {
                arguments = Bundle().apply {
                    // Keeping the item in arguments rather than a field lets it survive
                    // recreation, because the framework restores a fragment's arguments.
                    putParcelable(KEY_WALK_THROUGH_ITEM, walkThroughItem)
                }
            }
        }

        private const val KEY_WALK_THROUGH_ITEM = "key_walk_through_item"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nomad_walkthrough_item, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the argument is missing, nothing is bound and the views keep whatever the layout
        // gives them.
        arguments?.getParcelable<NomadWalkThroughItem>(KEY_WALK_THROUGH_ITEM)?.let {
            view?.findViewById<ImageView>(ViewIds.ivItemImage)?.setImageDrawable(AppCompatResources.getDrawable(requireView().findViewById<ImageView>(ViewIds.ivItemImage).context, it.imageResId))
            view?.findViewById<TextView>(ViewIds.tvDescription)?.text = it.description
        }
    }
}
