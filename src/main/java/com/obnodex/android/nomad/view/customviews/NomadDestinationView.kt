/*
 * Shows one destination card with the place name and a location icon, a night-range summary from
 * TripFormatter and a Glide-loaded place photo, plus a tap overlay and a remove button. Cards are
 * meant to be built through Factory.create, which sets the view id to the place id; both listener
 * callbacks report that id back. Removing slides the card off to the left and notifies the
 * listener and analytics only once the slide has finished. setData resets the slide offset, so a
 * card that was slid out shows in place again when it is bound anew.
 */
package com.obnodex.android.nomad.view.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.core.Analytics

/**
 * Создает элемент выбора города
 */
class NomadDestinationView : FrameLayout {

    /**
     * There is no AttributeSet constructor, so this view is made in code, normally through create.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_destination, this, true)
        setupDestinationIcon(context)
        setupClickListeners()
    }

    private fun setupDestinationIcon(context: Context) {
        findViewById<TextView>(ViewIds.tvDestinations)?.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_location_white),
                null, null, null
        )
    }

    private fun setupClickListeners() {
        findViewById<View>(ViewIds.ivDestinationOverlay)?.setOnClickListener  {
            // The id reported here is the view id, which create sets from placeData.id.
            viewNomadDestinationListener?.onDestinationClick(id)
            Analytics.getInstance().logSelectContentButton("nomad_destination_click")
        }
        findViewById<ImageView>(ViewIds.ivRemove)?.setOnClickListener  {
            // Moving translationX to minus the view's own width puts the card fully past its left
            // edge; the listener runs in onAnimationEnd, so the caller removes a card that is
            // already out of sight.
            animate()
                    ?.translationX(-width.toFloat())
                    ?.setInterpolator(AccelerateInterpolator())
                    ?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            viewNomadDestinationListener?.onRemoveClick(id)
                            Analytics.getInstance().logSelectContentButton("nomad_destination_remove_click")
                        }
                    })
        }
    }

    fun setData(placeData: PlaceData?) {
        // Undoes the offset left by an earlier remove animation, so a rebound card is visible
        // again.
        translationX = 0f
        setPlaceValue(placeData)
        findViewById<TextView>(ViewIds.tvNightRange)?.setText(
                TripFormatter.buildSummary(context, placeData)
        )

    }

    private fun setPlaceValue(placeData: PlaceData?) {
        findViewById<TextView>(ViewIds.tvDestinations)?.setText(placeData?.placeNames)
        // With a null idForImage Glide is not called, and the image view keeps whatever it showed
        // before.
        placeData?.idForImage?.let {
            setupPlaceImage(it)
        }
    }

    private fun setupPlaceImage(placeId: String) {
        // The URL comes from TripFormatter for the place id; the placeholder shows until the photo
        // loads, and centerCrop fills the image view.
        Glide.with(findViewById<ImageView>(ViewIds.ivDestination).context)
                .load(
                        TripFormatter.placePhotoUrl(
                                findViewById<ImageView>(ViewIds.ivDestination).context,
                                placeId
                        )
                )
                .placeholder(R.drawable.ff_image_place_holder)
                .centerCrop()
                .crossFade()
                .into(findViewById<ImageView>(ViewIds.ivDestination))
    }


    var viewNomadDestinationListener: DestinationListener? = null

    interface DestinationListener {
        fun onDestinationClick(id: Int)
        fun onRemoveClick(id: Int)
    }

    companion object Factory {
        fun create(
                context: Context,
                placeData: PlaceData,
                destinationListener: DestinationListener?
        ): NomadDestinationView {
            val nomadDestinationView = NomadDestinationView(context)
            // The id is set before the listener is attached, so every callback carries the place
            // id.
            nomadDestinationView.id = placeData.id
            nomadDestinationView.setData(placeData)
            nomadDestinationView.viewNomadDestinationListener = destinationListener
            return nomadDestinationView
        }
    }

}
