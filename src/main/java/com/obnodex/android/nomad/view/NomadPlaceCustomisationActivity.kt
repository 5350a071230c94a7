/*
 * Lets the user edit one destination of a nomad search: its place, its night range, or fixed
 * dates. The incoming search form and place id go from the intent into DestinationSearchViewModel,
 * which holds all editable state. An observer on the selected destination redraws the views after
 * every change. The place search and the calendar screens report back through onActivityResult
 * into view-model update methods. Done fetches the updated form from the view model and returns it
 * as the RESULT_OK extra.
 */
package com.obnodex.android.nomad.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.ViewIds
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.nomad.model.NomadCalendarUtils
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.android.nomad.view.customviews.NomadCustomisationExactDatesView
import com.obnodex.android.nomad.view.customviews.NomadPlaceCustomisationTextBox
import com.obnodex.android.nomad.viewmodel.DestinationSearchViewModel
import com.obnodex.android.ui.view.materialrangebar.MaterialRangeBar
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.Utils.removeGlobalLayoutListener
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import java.util.Date

class NomadPlaceCustomisationActivity : BaseActivity() {

	/**
	 * Set once the range bar first reports a change, so the night-range analytics event is logged
	 * only once per screen even though the listener fires on every drag.
	 */
	private var nightRangeChanged = false

	/**
	 * Scoped to this activity through ViewModelProviders, so the first access creates it and later
	 * calls reuse the same instance.
	 */
	private val nomadPlaceCustomisationViewModel: DestinationSearchViewModel by lazy {
		ViewModelProviders.of(this).get(DestinationSearchViewModel::class.java)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Must come first, because every setup step finds its views by id; readIntentExtras then
		// registers the observer against views that already have their listeners.
		setContentView(R.layout.activity_nomad_place_customisation)
		setupViews()
		readIntentExtras()
		logScreenView()
	}

	private fun logScreenView() {
		Analytics.getInstance().logEvent("show_nomad_place_customization_screen")
		Analytics.getInstance().setCurrentScreen(this, "nomad_place_customization_screen", javaClass.simpleName)
	}

	private fun setupViews() {
		setupToolbar()
		setupExactDatesToggle()

		setupPlaceClick()
		setupDateClicks()

		setupDoneClick()

		padScrollAboveDoneButton()
	}

	// Pads the scroll view so its content is not hidden behind the done button.
	private fun padScrollAboveDoneButton() {
		findViewById<View>(ViewIds.btDone)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Read inside the layout callback because the button has no measured height before
				// layout; for a 150px button and a 24px margin the bottom padding becomes 174px.
				val btnHeight = findViewById<View>(ViewIds.btDone)?.height?.toFloat() ?: 0f
				val bottomMargin = resources?.getDimension(R.dimen.ff_main_btn_bottom_spacing) ?: 0f
				val spaceNeeded = btnHeight + bottomMargin

				findViewById<NestedScrollView>(ViewIds.svMain)?.run {
					setPadding(paddingLeft, paddingTop, paddingRight, spaceNeeded.toInt())
				}

				// Removed after the first pass so the padding is set once and not recomputed on
				// every later layout.
				removeGlobalLayoutListener(findViewById<View>(ViewIds.btDone), this)
			}
		})
	}

	private fun setupDoneClick() {
		findViewById<View>(ViewIds.btDone)?.setOnClickListener {
			nomadPlaceCustomisationViewModel.requestSearchForm { searchFormData ->
				var canProceed = true

				// The night-range check runs only when the remote flag is on; if no destination
				// matches the selected id, the check is skipped and the form is returned.
				if (AppRemoteConfig.isNightRangeCheckEnabled) {
					val placeData = searchFormData.getDestinationForId(nomadPlaceCustomisationViewModel.selectedDestinationId)

					if (placeData != null && placeData.isAnyRangeInvalid()) {
						canProceed = false
						// On failure the activity stays open with no result set, so the user can
						// fix the range and press Done again.
						ToastUtils.showToast(this, getString(R.string.toast_error_nomad_night_range))
					}
				}

				if (canProceed) {
					val resIntent = Intent()
					resIntent.putExtra(EXTRA_NOMAD_SEARCH_FORM_DATA, searchFormData)
					setResult(Activity.RESULT_OK, resIntent)
					Analytics.getInstance().logSelectContentButton("nomad_place_customization_done_click")
					finish()
				}
			}
		}
	}

	private fun setupDateClicks() {
		// Both date listeners seed the calendar with the destination's current dates and the
		// departure date; they differ only in the boolean flag and in the land and takeoff icons
		// that the exact-dates variant passes.
		findViewById<NomadPlaceCustomisationTextBox>(ViewIds.vDates)?.setOnClickListener {
			nomadPlaceCustomisationViewModel.getDestinationById(nomadPlaceCustomisationViewModel.selectedDestinationId) { placeData ->
				NomadCalendarUtils.showDateRangeCalendar(
					this@NomadPlaceCustomisationActivity,
					placeData?.dateRange?.dateFrom,
					placeData?.dateRange?.dateTo,
					nomadPlaceCustomisationViewModel.selectedDestinationId,
					DateUtils.toCalendar(nomadPlaceCustomisationViewModel.departureDateFrom),
					true
				)
				Analytics.getInstance().logSelectContentButton("nomad_place_customization_date_click")
			}
		}

		findViewById<View>(ViewIds.vExactDates)?.setOnClickListener {
			nomadPlaceCustomisationViewModel.getDestinationById(nomadPlaceCustomisationViewModel.selectedDestinationId) { placeData ->
				NomadCalendarUtils.showDateRangeCalendar(
					this@NomadPlaceCustomisationActivity,
					placeData?.dateRange?.dateFrom,
					placeData?.dateRange?.dateTo,
					nomadPlaceCustomisationViewModel.selectedDestinationId,
					DateUtils.toCalendar(nomadPlaceCustomisationViewModel.departureDateFrom),
					false,
					R.drawable.ic_flight_land_white,
					R.drawable.ic_flight_takeoff_white
				)
				Analytics.getInstance().logSelectContentButton("nomad_place_customization_exact_date_click")
			}
		}
	}

	private fun setupPlaceClick() {
		findViewById<NomadPlaceCustomisationTextBox>(ViewIds.vPlace)?.setOnClickListener {
			// The chosen place comes back in onActivityResult under REQUEST_PLACE, along with the
			// segment id it belongs to.
			startActivityForResult(
				NomadPlaceSearchActivity.buildIntent(
					this,
					3,
					nomadPlaceCustomisationViewModel.selectedDestinationId,
					nomadPlaceCustomisationViewModel.searchFormData.value as NomadSearchFormData,
					nomadPlaceCustomisationViewModel.departureId,
					nomadPlaceCustomisationViewModel.firstAirport
				), REQUEST_PLACE
			)
			Analytics.getInstance().logSelectContentButton("nomad_place_customization_place_click")
		}
	}

	private fun readIntentExtras() {
		val searchFormData = intent.getParcelableExtra<NomadSearchFormData>(EXTRA_NOMAD_SEARCH_FORM_DATA)
		// Falls back to -1 when the extra is missing; the view model decides whether a destination
		// matches, and onNoDestination closes the screen.
		val placeId = intent.getIntExtra(EXTRA_PLACE_ID, -1)

		initViewModel(searchFormData, placeId)
	}

	private fun setupExactDatesToggle() {
		findViewById<AppCompatCheckBox>(ViewIds.cbExactDates)?.setOnClickListener {
			// The checkbox toggles before its click listener runs, so isChecked already holds the
			// new state here.
			nomadPlaceCustomisationViewModel.setDateRangeEnabled(findViewById<AppCompatCheckBox>(ViewIds.cbExactDates)?.isChecked == true)
			Analytics.getInstance().logSelectContentButton(
				if (findViewById<AppCompatCheckBox>(ViewIds.cbExactDates)?.isChecked == true)
					"nomad_place_customization_exact_date_toggle_enable_click"
				else
					"nomad_place_customization_exact_date_toggle_disable_click"
			)
		}
	}

	private fun initViewModel(searchFormData: NomadSearchFormData?, placeId: Int) {
		// Once a destination is found, the range bar pins are set from its night range and the
		// change listener is attached.
		nomadPlaceCustomisationViewModel.selectDestination(searchFormData, placeId, object : DestinationSearchViewModel.DestinationListener {
			override fun onNoDestination() {
				finish()
			}

			override fun onDestinationSelected(placeData: PlaceData) {
				updateNightRange(placeData)
			}
		})

		// A destination with a night range shows the nights-and-dates layout and unchecks exact
		// dates; otherwise it shows the dates-only layout and checks the box. Setting isChecked
		// from code does not fire the click listener, so this does not feed back into
		// setDateRangeEnabled.
		nomadPlaceCustomisationViewModel.selectedDestination.observe(this, Observer<PlaceData?> { placeData ->
			findViewById<NomadPlaceCustomisationTextBox>(ViewIds.vPlace)?.setTitles(placeData?.placeNames)

			if (placeData?.nightRange != null) {
				findViewById<TextView>(ViewIds.tvNightsValue)?.text = TripFormatter.formatNights(this, placeData)

				val dates = TripFormatter.formatDateRange(this, placeData, null, true, true)

				// When both dates are empty, a subtitle is added saying the app will pick the best
				// dates.
				if (placeData.dateRange?.dateFrom == null
					&& placeData.dateRange?.dateTo == null) {
					findViewById<NomadPlaceCustomisationTextBox>(ViewIds.vDates)?.setTitles(dates, getString(R.string.let_app_decide_the_best_dates, getString(R.string.app_name)))
				}
				else {
					findViewById<NomadPlaceCustomisationTextBox>(ViewIds.vDates)?.setTitles(dates)
				}

				findViewById<View>(ViewIds.llDatesOnly)?.visibility = View.GONE
				findViewById<View>(ViewIds.llNightsAndDates)?.visibility = View.VISIBLE

				findViewById<AppCompatCheckBox>(ViewIds.cbExactDates)?.isChecked = false
			}
			else {
				// A missing end date falls back to the start date, so a single-day range shows the
				// same date twice.
				placeData?.dateRange?.let { dateRange ->
					findViewById<NomadCustomisationExactDatesView>(ViewIds.vExactDates)?.setDates(
						TripFormatter.formatDate(this, dateRange.dateFrom),
						TripFormatter.formatDate(this, dateRange.dateTo ?: dateRange.dateFrom))
				}

				findViewById<View>(ViewIds.llNightsAndDates)?.visibility = View.GONE
				findViewById<View>(ViewIds.llDatesOnly)?.visibility = View.VISIBLE

				findViewById<AppCompatCheckBox>(ViewIds.cbExactDates)?.isChecked = true
			}
		})
	}

	private fun updateNightRange(placeData: PlaceData?) {
		// Pins are zero-based while nights start at one: a range of 2 to 7 nights sets pins 1 to
		// 6, and the listener adds 1 back when it reports changes.
		placeData?.nightRange?.let { nightRange ->
			findViewById<MaterialRangeBar>(ViewIds.rangeBar)?.setPinValues(nightRange.nightRangeFrom - 1, nightRange.nightRangeTo - 1)
		}

		findViewById<MaterialRangeBar>(ViewIds.rangeBar)?.setOnRangeBarChangeListener(object : MaterialRangeBar.OnRangeChangeListener {
			override fun onRangeChanged(rangeBar: MaterialRangeBar?, leftPinIndex: Int, rightPinIndex: Int, leftRange: String?, rightRange: String?) {
				nomadPlaceCustomisationViewModel.updateDestinationNights(leftPinIndex + 1, rightPinIndex + 1)

				if (!nightRangeChanged) {
					nightRangeChanged = true
					Analytics.getInstance().logSelectContentButton("nomad_place_customization_night_range_change")
				}
			}
		})
	}

	private fun setupToolbar() {
		setSupportActionBar(findViewById(ViewIds.toolbar))

		supportActionBar?.let {
			ToolbarBuilder.create(this, it, findViewById(ViewIds.toolbar))
				.showHomeAsUp()
				.useCloseIcon()
				.setTitle(getString(R.string.customise_this_destination))
				.apply()
		}
	}

	override fun onSupportNavigateUp(): Boolean {
		// Leaving this way never calls setResult, so the caller receives the default cancelled
		// result and no form.
		onBackPressed()
		return super.onSupportNavigateUp()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PLACE) {
			// The segment id defaults to -1 when there is no data or the extra is missing.
			val segmentId = data?.getIntExtra("extra_segment_id", -1) ?: -1
			nomadPlaceCustomisationViewModel.updateDestination(data?.getParcelableExtra("extra_selected_place"), segmentId)
		}

		// Every result is passed to the calendar helper whatever its request code, but only a
		// segment range selection updates the view model; the other two callbacks do nothing.
		NomadCalendarUtils.onActivityResult(requestCode, resultCode, data, object : NomadCalendarUtils.NomadCalendarListener {
			override fun onSegmentRangeSelected(from: Date?, to: Date?, destinationId: Int) {
				nomadPlaceCustomisationViewModel.setDestinationDates(from, to, destinationId)
			}

			override fun onDateRangeSelected(from: Date?, to: Date?) {}

			override fun onReturnDateSelected(from: Date?, to: Date?) {}
		})
	}

	override fun finish() {
		// The exit transition runs after every finish path: Done, a missing destination, and back
		// navigation.
		super.finish()
		animateTransition(false)
	}

	companion object {

		private const val REQUEST_PLACE = 20016

		private const val EXTRA_NOMAD_SEARCH_FORM_DATA = "extra_nomad_search_form_data"
		private const val EXTRA_PLACE_ID = "extra_place_id"

		/**
		 * Writes the same two keys that readIntentExtras reads; the edited form comes back under
		 * the same form-data key.
		 */
		fun createIntent(activity: Activity, nomadSearchFormData: NomadSearchFormData, placeId: Int): Intent {
			val intent = Intent(activity, NomadPlaceCustomisationActivity::class.java)
			intent.putExtra(EXTRA_NOMAD_SEARCH_FORM_DATA, nomadSearchFormData)
			intent.putExtra(EXTRA_PLACE_ID, placeId)
			return intent
		}
	}
}
