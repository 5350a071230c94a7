/*
 * Lets the user pick a place for a trip form and hands it back to the caller as an activity
 * result. Launch parameters arrive as intent extras written by buildIntent. onCreate reads them to
 * set the search bar's title and hint and to start the view model's search, and every typed query
 * then goes to the view model. The view model's sections, loading and error LiveData all feed one
 * list adapter, which getAdapter creates on first use. Picking an allowed place records it as
 * recent, puts it and the segment id into the result, and finishes.
 */
package com.obnodex.android.nomad.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.nomad.adapter.NomadPlacesAdapter
import com.obnodex.android.nomad.model.PlacesError
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.viewmodel.PlaceSearchViewModel
import com.obnodex.android.trackflight.view.SearchView
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_nomad_place_search.*

class NomadPlaceSearchActivity : BaseActivity() {

    // Resolved on first access through ViewModelProviders scoped to this activity, so startSearch,
    // the observers and the selection callback all share one instance.
    private val nomadPlaceSearchViewModel: PlaceSearchViewModel by lazy {
        ViewModelProviders.of(this)[PlaceSearchViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nomad_place_search)

        setupSearchView()
        setupRecyclerView()
        observeViewModel()
        logScreen()
    }

    private fun logScreen() {
        Analytics.getInstance().logEvent("show_nomad_place_search_screen")
        Analytics.getInstance().setCurrentScreen(this, "nomad_place_search_screen", javaClass.simpleName)
    }

    private fun observeViewModel() {
        // The search starts before the observers attach. LiveData gives each new observer its
        // latest value once the activity is active, so values emitted in between are not lost.
        // getPlaceType yields -1, not null, when the extra is missing.
        nomadPlaceSearchViewModel.startSearch(getPlaceType(), getTopDestinationId(), getFormData(), getPreviousPlace())

        nomadPlaceSearchViewModel.sections.observe(this, {
            getAdapter().setPlaces(it)
        })

        nomadPlaceSearchViewModel.loading.observe(this, {
            val adapter = getAdapter()
            // A null loading value counts as not loading.
            adapter.setLoading(it == true)
        })

        nomadPlaceSearchViewModel.error.observe(this, {
            val adapter = getAdapter()
            // Each error kind maps to a message string. A null error leaves errorTitle null, and
            // that null is still passed to the adapter through setSearchQuery.
            var errorTitle: String? = null
            when(it) {
                PlacesError.NO_DATA_FOUND -> errorTitle = getString(R.string.no_results_found)
                PlacesError.NETWORK_ERROR -> errorTitle = getString(R.string.no_internet_connection_available)
                PlacesError.SERVER_ERROR -> errorTitle = getString(R.string.server_error)
                null -> {}
            }
            adapter.setSearchQuery(errorTitle)
        })
    }

    private fun getTopDestinationId() : String? {
        // Null when the extra was not supplied.
        return intent?.getStringExtra(EXTRA_TOP_DESTINATION_ID)
    }

    private fun getPlaceType() : Int? {
        // getIntExtra falls back to -1 when the extra is absent, so this returns null only when
        // there is no intent.
        return intent?.getIntExtra(EXTRA_PLACE_TYPE, -1)
    }

    private fun getFormData() : NomadSearchFormData? {
        return intent?.getParcelableExtra(EXTRA_NOMAD_FORM_DATA)
    }

    private fun getPreviousPlace() : Location? {
        return intent?.getParcelableExtra(EXTRA_PREVIOUSLY_SELECTED_PLACE)
    }

    // Returns the adapter already on rvSelectPlace, or builds one with airport and city icons and
    // installs it so that later calls reuse it. @Synchronized locks on the activity instance
    // around this check-and-create.
    @Synchronized
    fun getAdapter() : NomadPlacesAdapter {
        val adapter = if (rvSelectPlace?.adapter is NomadPlacesAdapter) {
            rvSelectPlace?.adapter as NomadPlacesAdapter
        } else {
            val placesAdapter = NomadPlacesAdapter(
                VectorDrawableCompat.create(resources, R.drawable.ic_location_airport, null),
                VectorDrawableCompat.create(resources, R.drawable.ic_location_city, null),
                object : NomadPlacesAdapter.PlaceSelectListener {
                    override fun onPlaceSelected(location: Location) {
                        // A place that carries a nomadLocationRestriction is refused with a toast,
                        // and the screen stays open for another choice.
                        if (location.nomadLocationRestriction != null) {
                            ToastUtils.showToast(
                                this@NomadPlaceSearchActivity,
                                getString(R.string.nomad_toast_already_part_of)
                            )
                        } else {
                            nomadPlaceSearchViewModel.addRecentLocation(location, getPlaceType())

                            val data = Intent()
                            data.putExtra(EXTRA_SELECTED_PLACE, location)
                            // The segment id is echoed back from the launching intent unchanged,
                            // or -1 if it was never set.
                            data.putExtra(
                                EXTRA_SEGMENT_ID,
                                intent.getIntExtra(EXTRA_SEGMENT_ID, -1)
                            )
                            // The result only reaches a caller that started this activity for a
                            // result.
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    }
                })
            rvSelectPlace?.adapter = placesAdapter
            placesAdapter
        }
        return adapter
    }

    private fun setupRecyclerView() {
        rvSelectPlace?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                hideKeyboard(view)
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles taps after the keyboard is hidden.
                return false
            }
        })

        rvSelectPlace?.layoutManager = LinearLayoutManager(this)
    }

    private fun setupSearchView() {
        // Place type 1: trip start, 2: trip end, 3: destination
        val placeType = getPlaceType()
        // Any other type, including the -1 default for a missing extra, leaves the title and hint
        // unchanged.
        if (placeType != null && placeType == 1) {
            searchView.toolbar.setTitle(R.string.start_trip)
            searchView.setSearchTextHint(R.string.from)
        } else if (placeType != null && placeType == 2) {
            searchView.toolbar.setTitle(R.string.end_trip)
            searchView.setSearchTextHint(R.string.to)
        } else if (placeType != null && placeType == 3) {
            searchView.toolbar.setTitle(R.string.destination)
            searchView.setSearchTextHint(R.string.where_question)
        }
        searchView?.toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard(v)
                onBackPressed()
            }
        })

        searchView?.setOnSearchChangeListener(object : SearchView.OnSearchChangedListener {
            override fun onSearchChanged(query: String?) {
                // Every text change, null included, goes straight to the view model; nothing is
                // debounced here.
                nomadPlaceSearchViewModel.updateQuery(query)
            }
        })

        searchView?.requestFocus()
    }

    // Every call to finish, including the one after a selection, also runs
    // animateTransition(false) once super.finish has marked the activity as finishing.
    override fun finish() {
        super.finish()
        animateTransition(false)
    }

    // Extra keys shared by buildIntent, the getters above and the result Intent built in
    // getAdapter.
    companion object IntentBuilder {
        const val EXTRA_PLACE_TYPE = "extra_place_type"
        const val EXTRA_SEGMENT_ID = "extra_segment_id"
        const val EXTRA_TOP_DESTINATION_ID = "extra_top_destination_id"
        const val EXTRA_NOMAD_FORM_DATA = "extra_nomad_form_data"
        const val EXTRA_PREVIOUSLY_SELECTED_PLACE = "extra_previously_selected_place"
        const val EXTRA_SELECTED_PLACE = "extra_selected_place"

        /**
         * Writes all five launch extras. placeType picks the title and hint (1 start, 2 end, 3
         * destination), and segmentId is echoed back in the result. The last two arguments default
         * to null.
         */
        fun buildIntent(activity: Activity, placeType: Int, segmentId : Int, data: NomadSearchFormData?, topDestinationId : String? = null, previouslySelectedPlace: Location? = null) : Intent {
            val intent = Intent(activity, NomadPlaceSearchActivity::class.java)
            intent.putExtra(EXTRA_PLACE_TYPE, placeType)
            intent.putExtra(EXTRA_SEGMENT_ID, segmentId)
            intent.putExtra(EXTRA_TOP_DESTINATION_ID, topDestinationId)
            intent.putExtra(EXTRA_NOMAD_FORM_DATA, data)
            intent.putExtra(EXTRA_PREVIOUSLY_SELECTED_PLACE, previouslySelectedPlace)
            return intent
        }
    }
}
