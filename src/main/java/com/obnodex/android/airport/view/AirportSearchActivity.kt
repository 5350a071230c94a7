/*
 * Runs an airport search screen whose picked airport is handed back to the caller as an activity
 * result. createIntent packs the search type, segment number and complex-search flag into extras,
 * and onCreate passes those extras to the view model. The view model's bundle LiveData sets the
 * toolbar title and hint, and it is later merged into the result. Typed text goes both to the view
 * model's search and to the adapter's search term, while the airport, loading and empty-message
 * LiveData feed the adapter. Picking an airport records it in history, returns RESULT_OK and
 * finishes.
 */
package com.obnodex.android.airport.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.airport.adapters.AirportAdapter
import com.obnodex.android.airport.model.AirportData
import com.obnodex.android.airport.viewmodel.AirportSearchViewModel
import com.obnodex.android.trackflight.view.SearchView
import com.obnodex.core.Analytics
import kotlinx.android.synthetic.main.activity_airport_search.*

class AirportSearchActivity : BaseActivity() {

	private val searchViewModel by lazy { ViewModelProviders.of(this).get(AirportSearchViewModel::class.java) }

	// Views come from the synthetic layout import, so setContentView must run before any setup
	// call touches them. The adapter is attached before observeAirports registers, so
	// findAirportAdapter finds it when values arrive.
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_airport_search)
		observeSearchType()
		setupSearchView()
		setupRecyclerView()
		observeAirports()
	}

	private fun setupSearchView() {
		// The keyboard is hidden before going back, while the view still holds focus.
		searchView?.toolbar?.setNavigationOnClickListener { v ->
			hideKeyboard(v)
			onBackPressed()
		}
		searchView?.setOnSearchChangeListener(object : SearchView.OnSearchChangedListener {
			override fun onSearchChanged(text: String) {
				searchViewModel.searchAirports(text)
				// The adapter gets the raw text as well.
				findAirportAdapter()?.setSearchTerm(text)
			}
		})

		searchView?.requestFocus()
	}

	private fun observeSearchType() {
		searchViewModel.setExtras(intent?.extras)
		searchViewModel.getBundleLiveData().observe(this, Observer { bundle ->
			// Title and hint depend on which leg of the trip is being searched
			when (bundle?.getInt("extra_search_type")) {
				// Any search type other than the four listed, or a missing bundle, leaves the
				// title and hint as they were.
				302 -> {
					searchView.toolbar.setTitle(R.string.origin)
					searchView.setSearchTextHint(R.string.flying_from)
				}
				303 -> {
					searchView.toolbar.setTitle(R.string.departure)
					searchView.setSearchTextHint(R.string.flying_from)
				}
				304 -> {
					searchView.toolbar.setTitle(R.string.return_title)
					searchView.setSearchTextHint(R.string.flying_to)
				}
				301 -> {
					searchView.toolbar.setTitle(R.string.destination)
					searchView.setSearchTextHint(R.string.flying_to)
				}
			}
		})
	}

	private fun observeAirports() {
		searchViewModel.refresh()
		searchViewModel.getAirportsLiveData().observe(this, Observer { airportsData ->
			findAirportAdapter()?.setAirports(airportsData?.airports)

			// A null airportsData counts as not recently selected, which hides the header.
			rlRecentlySelected?.visibility =
				if (airportsData?.isRecentlySelected ?: false) View.VISIBLE else View.GONE

			// The logged list name follows the same recently-selected flag as the header.
			Analytics.getInstance().logViewItemList(
				when {
					airportsData?.isRecentlySelected ?: false -> "recently_selected_airports"
					else -> "airports"
				}
			)
		})
		searchViewModel.getLoadingLiveData().observe(this, Observer { isLoading ->
			findAirportAdapter()?.setLoading(isLoading == true)
		})
		searchViewModel.getEmptyMessageLiveData().observe(this, Observer { emptyMessage ->
			findAirportAdapter()?.setEmptyMessage(emptyMessage)
		})
	}

	private fun setupRecyclerView() {
		rvSelectAirport.setOnTouchListener(object: View.OnTouchListener {
			override fun onTouch(v: View, event: MotionEvent): Boolean {
				// Any touch on the list hides the keyboard.
				hideKeyboard(v)
				// Returning false leaves the touch to the list for scrolling and item clicks.
				// hideKeyboard runs on every touch event.
				return false
			}
		})
		rvSelectAirport.layoutManager = LinearLayoutManager(this)
		rvSelectAirport?.adapter = AirportAdapter(
			null,
			object : AirportAdapter.OnAirportSelectedListener {
				override fun onAirportSelected(airport: AirportData) {
					Analytics.getInstance().logSelectContentButton("airport_selected")
					hideKeyboard(searchView)
					// History is recorded before the result is built and the screen closes.
					searchViewModel.addToHistory(airport)
					val resultIntent = Intent().apply {
						putExtra("extra_airport_data", airport)
						putExtra("extra_places_content", airport.createPlaceData())
						// Whatever bundle the view model holds, if any, is copied into the result,
						// so the caller gets back the extras it tracked.
						searchViewModel.getBundleLiveData().value?.let { putExtras(it) }
					}
					setResult(Activity.RESULT_OK, resultIntent)
					finish()
				}
			}
		)
	}

	// Returns the list adapter only when one has been attached
	private fun findAirportAdapter() =
		if (rvSelectAirport?.adapter is AirportAdapter) {
			rvSelectAirport?.adapter as AirportAdapter
		} else null

	override fun onStart() {
		super.onStart()
		Analytics.getInstance().logEvent("show_select_airport")
		Analytics.getInstance().setCurrentScreen(this, "select_airport", javaClass.simpleName)
	}

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	override fun finish() {
		// The exit transition runs after super.finish on every finish, including those from back
		// and up navigation.
		super.finish()
		animateTransition(false)
	}

	companion object {

		/**
		 * Builds the launch intent whose extra keys observeSearchType and the view model read. The
		 * type should be one of the values the title switch handles.
		 */
		fun createIntent(
			activity: Activity,
			searchType: Int,
			segmentNumber: Int,
			isComplexSearch: Boolean
		): Intent {
			return Intent(activity, AirportSearchActivity::class.java).apply {
				val extras = Bundle()
				extras.putInt("extra_search_type", searchType)
				extras.putInt("extra_segment_number", segmentNumber)
				extras.putBoolean("extra_is_complex_search", isComplexSearch)
				putExtras(extras)
			}
		}
	}
}
