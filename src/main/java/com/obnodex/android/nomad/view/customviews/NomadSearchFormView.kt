/*
 * Inflates the trip search form and forwards every click, scroll and checkbox event from its child
 * views to one NomadSearchFormCallbacks listener, while bindData fills the children from a
 * NomadSearchFormData. Each handler reads the listener only when its event fires, so events are
 * dropped until setupWith has run. bindData can run again whenever the data changes, and each run
 * decides whether the final destination row is usable. After the first layout pass, a one-shot
 * layout listener adds up child heights and spacings and reports a minimum and a maximum form
 * height, so a listener set after that pass never receives them.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.view.NomadSearchFormFragment
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences

class NomadSearchFormView : FrameLayout {
    /**
     * Set only by setupWith; while it is null, every callback below does nothing.
     */
    private var listener: NomadSearchFormCallbacks? = null
    /**
     * Built in setupFinalDestinations but not attached there; bindData attaches it to the final
     * destination row or clears it, so it is kept in a field for reuse on each bind.
     */
    private var placeListener: NomadPlaceAndDateView.PlaceAndDateListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    /**
     * Inflation must come first, because each setup step looks up its children with findViewById
     * and would find nothing on an empty FrameLayout.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_search_form, this, true)
        setupPassengersClick()
        setupDepartures(context)
        setupFinalDestinations(context)
        setupScrollListener()
        setupSearchButton()
        setupKnowMore(context)
        watchLayoutHeights()
        setupNoteView(context)
    }

    private fun setupNoteView(context: Context) {
        findViewById<TextView>(ViewIds.Id.tvNote)?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_info_outline_black_14dp), null, null, null)
    }

    private fun setupKnowMore(context: Context) {
        // The banner shows only while the user has not dismissed it and remote config gives a
        // non-empty URL; in every other case it is hidden.
        if (AppPreferences.isNomadKnowMoreClosed().not() && AppRemoteConfig.getKnowMoreUrl().length > 0) {
            findViewById<TextView>(ViewIds.Id.tvKnowMore)?.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_accent_16dp), null)
            findViewById<TextView>(ViewIds.Id.tvKnowMoreDescription)?.text = context.getString(R.string.know_more_description, context.getString(R.string.nomad))
            findViewById<RelativeLayout>(ViewIds.Id.rlKnowMore)?.setOnClickListener {
                // The URL is read again at click time rather than captured at setup.
                listener?.onKnowMoreClick(AppRemoteConfig.getKnowMoreUrl())
            }
            findViewById<ImageView>(ViewIds.Id.ivCloseKnowMore)?.setOnClickListener {
                // Storing the dismissal makes the check above hide the banner on every later
                // inflation, not just in this view.
                AppPreferences.setNomadKnowMoreClosed(true)
                findViewById<RelativeLayout>(ViewIds.Id.rlKnowMore)?.visibility = View.GONE
            }
            findViewById<RelativeLayout>(ViewIds.Id.rlKnowMore)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(ViewIds.Id.rlKnowMore)?.visibility = View.GONE
        }
    }

    private fun watchLayoutHeights() {
        // Once the views are laid out, report the min and max form heights and stop listening
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Each dimension falls back to 0 when resources are unavailable, so a missing
                // value shrinks the total instead of failing.
                val formTopSpacing = resources?.getDimension(R.dimen.nomad_form_top_spacing) ?: 0f
                val nomadCommonVerticalSpacing = resources?.getDimension(R.dimen.nomad_common_vertical_spacing) ?: 0f
                val nomadCommonVerticalSpacingSmall = resources?.getDimension(R.dimen.nomad_common_vertical_spacing_small) ?: 0f
                val commonVerticalSpacing = resources?.getDimension(R.dimen.common_vertical_spacing) ?: 0f
                // The minimum is the departure label and row, the top and vertical spacings and
                // the know-more banner; a missing view adds 0.
                var minHeight: Float = 0f
                //measure minimum height
                minHeight += findViewById<TextView>(ViewIds.Id.tvDeparture)?.height ?: 0
                minHeight += findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.height ?: 0
                minHeight += formTopSpacing
                minHeight += commonVerticalSpacing
                minHeight += nomadCommonVerticalSpacingSmall
                minHeight += findViewById<RelativeLayout>(ViewIds.Id.rlKnowMore)?.height ?: 0

                //measure maximum height
                var maxHeight: Float = 0f
                maxHeight += findViewById<TextView>(ViewIds.Id.tvFinalDestination)?.height ?: 0
                maxHeight += findViewById<AppCompatCheckBox>(ViewIds.Id.cbReturnToOrigin)?.height ?: 0
                maxHeight += findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.height ?: 0
                maxHeight += findViewById<PassengersView>(ViewIds.Id.vPassengers)?.height ?: 0
                maxHeight += findViewById<View>(ViewIds.Id.viewTravelerBottomBorder)?.height ?: 0
                maxHeight += findViewById<View>(ViewIds.Id.viewFillViewPort)?.height ?: 0
                maxHeight += findViewById<LinearLayout>(ViewIds.Id.flSearchContainer)?.height ?: 0
                maxHeight += nomadCommonVerticalSpacing * 2
                maxHeight += nomadCommonVerticalSpacingSmall * 2

                // toInt truncates, so a total of 412.75px is reported as 412.
                listener?.onSizesChanged(minHeight.toInt(), maxHeight.toInt())
                // Removing the listener on its first call means later layout changes, such as
                // closing the banner, do not trigger a new height report.
                Utils.removeGlobalLayoutListener(this@NomadSearchFormView, this)
            }
        })
    }

    private fun setupSearchButton() {
        findViewById<Button>(ViewIds.Id.btSearch)?.setOnClickListener {
            listener?.onSearchClick()
        }
    }

    private fun setupScrollListener() {
        // Read once in px and compared with scrollY, which is also in px.
        val topSpacing = resources.getDimension(R.dimen.nomad_form_top_spacing)
        findViewById<NestedScrollView>(ViewIds.Id.svMain)?.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY >= topSpacing) {
                findViewById<View>(ViewIds.Id.viewToolbarShadow)?.visibility = View.VISIBLE
            } else {
                findViewById<View>(ViewIds.Id.viewToolbarShadow)?.visibility = View.GONE
            }
            // Reported on every scroll change, whether or not the shadow changed.
            listener?.onScrolled(scrollY)
        }
    }

    private fun setupFinalDestinations(context: Context) {
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.setPlaceLabel(context.getString(R.string.to))
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.setDateLabel(context.getString(R.string.end_date))
        placeListener = object : NomadPlaceAndDateView.PlaceAndDateListener {
            override fun onPlaceClicked() {
                listener?.onReturnPlaceClick()
                Analytics.getInstance().logSelectContentButton("nomad_return_place_click")
            }

            override fun onDateClicked() {
                listener?.onReturnDateClick()
                Analytics.getInstance().logSelectContentButton("nomad_return_date_click")
            }
        }
        // A click fires after the checkbox has toggled, so isChecked is already the new state;
        // this view does not dim or re-enable the row itself, because that happens only in the
        // next bindData.
        findViewById<AppCompatCheckBox>(ViewIds.Id.cbReturnToOrigin)?.setOnClickListener {
            listener?.onReturnToOriginChanged(findViewById<AppCompatCheckBox>(ViewIds.Id.cbReturnToOrigin)?.isChecked == true)
        }
    }

    private fun setupDepartures(context: Context) {
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.setPlaceLabel(context.getString(R.string.from))
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.setDateLabel(context.getString(R.string.start_date))
        // Unlike the final destination row, the departure row keeps this listener for the life of
        // the view.
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.setListener(object : NomadPlaceAndDateView.PlaceAndDateListener {
            override fun onPlaceClicked() {
                listener?.onDeparturePlaceClick()
                Analytics.getInstance().logSelectContentButton("nomad_departure_place_click")
            }

            override fun onDateClicked() {
                listener?.onDepartureDateClick()
                Analytics.getInstance().logSelectContentButton("nomad_departure_date_click")
            }
        })
    }

    private fun setupPassengersClick() {
        findViewById<PassengersView>(ViewIds.Id.vPassengers)?.setOnClickListener {
            listener?.onPassengersClick()
            Analytics.getInstance().logSelectContentButton("nomad_passenger_click")
        }
    }

    /**
     * The fragment serves both as this form's callbacks and as the destinations list's listener.
     */
    fun setupWith(viewNomadSearchFormListeners: NomadSearchFormFragment) {
        listener = viewNomadSearchFormListeners
        findViewById<NomadDestinationsView>(ViewIds.Id.vDestinations)?.nomadDestinationsViewListeners = viewNomadSearchFormListeners
    }

    interface NomadSearchFormCallbacks {
        fun onScrolled(scrollY: Int)
        fun onDepartureDateClick()
        fun onDeparturePlaceClick()
        fun onPassengersClick()
        fun onReturnDateClick()
        fun onReturnPlaceClick()
        fun onKnowMoreClick(url: String)
        fun onSearchClick()
        fun onReturnToOriginChanged(isChecked: Boolean)
        //Minimum and maximum form heights, both in px
        fun onSizesChanged(minHeight: Int, maxHeight: Int)
    }

    /**
     * A null data binds every field as empty or null and counts as a one-way trip.
     */
    fun bindData(data: NomadSearchFormData?) {
        findViewById<PassengersView>(ViewIds.Id.vPassengers)?.setData(TripFormatter.passengerSummary(context, data?.passengers))

        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.setPlaceValue(data?.departurePlaceNames)
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vDeparture)?.setDateValue(TripFormatter.formatDateRange(context, data?.departure))

        // With no final destination, the trip is one-way: the return-to-origin box is checked, the
        // row is drawn at half opacity and its place and date listener is cleared, so taps on it
        // send no callbacks.
        val isOneWay = data?.finalDestination == null
        // Setting isChecked in code does not fire the click listener, so binding never calls
        // onReturnToOriginChanged.
        findViewById<AppCompatCheckBox>(ViewIds.Id.cbReturnToOrigin)?.isChecked = isOneWay
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.alpha = if (isOneWay) 0.5f else 1f
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.setListener(if (isOneWay) null else placeListener)

        findViewById<AppCompatCheckBox>(ViewIds.Id.cbReturnToOrigin)?.text = TripFormatter.returnToOriginText(context, data?.departure)

        // Place and date values are set even for a one-way trip, shown on the dimmed row.
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.setPlaceValue(data?.finalDestinationPlaceNames)
        findViewById<NomadPlaceAndDateView>(ViewIds.Id.vFinalDestination)?.setDateValue(TripFormatter.formatDateRange(context, data?.finalDestination, isReturn = true))

        findViewById<NomadDestinationsView>(ViewIds.Id.vDestinations)?.setDestinations(data?.destinations)
    }

}
