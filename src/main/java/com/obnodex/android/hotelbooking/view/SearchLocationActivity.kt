/*
 * Lets the user pick a hotel destination and hands it back to the caller as a Parcelable Location
 * extra under Location.TAG with RESULT_OK. Typed text goes to RecentLocationsViewModel.search, and
 * the screen reacts to its LiveData. recentLocations fills the list or falls back to recent
 * entries or a no-results label. isLoading toggles the progress bar and clears hasRecent and
 * historyLoaded. A device location, fetched after permission code 1, ends the screen at once,
 * while a tapped row is first saved through addRecent.
 */
package com.obnodex.android.hotelbooking.view

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.adapter.LocationAdapter
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.hotelbooking.viewmodel.RecentLocationsViewModel
import com.obnodex.android.trackflight.view.SearchView
import com.obnodex.android.utils.Logger
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_search_location.*

class SearchLocationActivity : BaseActivity() {
    // Built on first use through ViewModelProviders scoped to this activity, so the same instance
    // survives configuration changes.
    private val viewModel: RecentLocationsViewModel by lazy {
        ViewModelProviders.of(this).get(RecentLocationsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_location)

        val nearMeIcon: Drawable? = AppCompatResources.getDrawable(this.applicationContext, R.drawable.ic_near_me)
        tvNearMe.setCompoundDrawablesWithIntrinsicBounds(nearMeIcon, null, null, null)
        setupSearchBar()
        viewModel.loadRecent()

        // Both views are hidden first so each emission shows one outcome. Results show the list.
        // An empty result with fewer than 2 typed characters, as after clearing a one-letter
        // query, reloads recent entries. An empty result for a longer query shows the no-results
        // label.
        viewModel.recentLocations.observe(this, Observer { locations ->
            tvNoResults.visibility = View.GONE
            rvLocations.visibility = View.GONE
            if (locations != null && locations.isNotEmpty()) {
                rvLocations.visibility = View.VISIBLE
                rvLocations.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                // A new adapter replaces the old one on every emission. Its click listener reads
                // the Location from the row view's tag and ignores rows without one.
                rvLocations.adapter = LocationAdapter(
                    locations,
                    View.OnClickListener {
                        it?.let { view ->
                            (view.tag as? Location?)?.let { location ->
                                viewModel.addRecent(location)
                                setLocationResult(location)
                            }
                        }
                    },
                    viewModel.hasRecent.value ?: false,
                    viewModel.searchString
                )
                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work after the keyboard is hidden.
                rvLocations.setOnTouchListener { _, _ ->
                    hideKeyboard(rlSearch.editText)
                    false
                }
                Analytics.getInstance().logViewItemList("hotel_destination")
            } else if (rlSearch.searchTextLength < 2) {
                viewModel.loadRecent()
                Analytics.getInstance().logViewItemList("hotel_destination_recently_selected")
            } else {
                tvNoResults.visibility = View.VISIBLE
            }
        })

        // Clearing both flags while loading hides the recent header and near-me row through their
        // observers below. When loading ends, recent entries are requested again.
        viewModel.isLoading.observe(this, Observer {
            if (it == true) {
                progressbar.visibility = View.VISIBLE
                rvLocations.visibility = View.GONE
                viewModel.historyLoaded.value = false
                viewModel.hasRecent.value = false
            } else {
                progressbar.visibility = View.GONE
                rvLocations.visibility = View.VISIBLE
                viewModel.loadRecent()
            }
        })

        viewModel.errorMessage.observe(this, Observer {
            ToastUtils.showToast(this, it)
        })

        viewModel.hasRecent.observe(this, Observer {
            rlRecentlySearched.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        viewModel.historyLoaded.observe(this, Observer {
            rlNearMe.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        // A non-null device location is wrapped and returned immediately. Null restores the recent
        // list instead.
        viewModel.deviceLocation.observe(this, Observer {
            if (it != null) {
                val location = Location(it)
                setLocationResult(location)
                Analytics.getInstance().logEvent("location_shared_for_hotel_search")
            } else {
                viewModel.loadRecent()
            }
        })

        rlNearMe.setOnClickListener { requestLocationSettings() }
    }

    // 1: location available, 2: permission denied, 3: location service disabled
    override fun onLocationPermissionResult(permissionCode: Int) {
        super.onLocationPermissionResult(permissionCode)
        // Only code 1 goes on to fetch the device location. Codes 2 and 3 just show a toast, and
        // any other value does nothing beyond the base handling.
        when (permissionCode) {
            1 -> viewModel.fetchDeviceLocation()
            2 -> ToastUtils.showToast(this, "Location permission is not granted!")
            3 -> ToastUtils.showToast(this, "Location service is not enabled!")
        }
    }

    private fun setLocationResult(location: Location) {
        Analytics.getInstance().logSelectContentButton("destination_selected")
        Logger.log("Sending location $location")
        val returnIntent = Intent()
        // The Parcelable cast picks that putExtra overload. The caller reads the result back under
        // Location.TAG.
        returnIntent.putExtra(Location.TAG, location as Parcelable)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun setupSearchBar() {
        setSupportActionBar(rlSearch.toolbar)
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, rlSearch.toolbarParent)
                .showHomeAsUp()
                .useCloseIcon()
                .setTitleRes(R.string.destination)
                .apply()
        }
        rlSearch.setSearchTextHint(R.string.where_are_you_going)
        rlSearch.setOnSearchChangeListener(object : SearchView.OnSearchChangedListener {
            override fun onSearchChanged(searchString: String) {
                // Every text change is passed unchanged to the view model, and its results return
                // through recentLocations.
                viewModel.search(searchString)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Every exit runs animateTransition(false) after the base finish, whether a location was
    // returned or the user navigated back.
    override fun finish() {
        super.finish()
        animateTransition(false)
    }

    override fun onStart() {
        super.onStart()
        Analytics.getInstance().logEvent("show_hotel_search_location")
        Analytics.getInstance().setCurrentScreen(this, "hotel_search_location", this.javaClass.simpleName)
    }
}
