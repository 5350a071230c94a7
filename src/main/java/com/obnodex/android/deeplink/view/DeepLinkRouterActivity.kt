/*
 * Extends the splash screen to route incoming ACTION_VIEW intents. onCreate passes the intent's
 * URI to the view model and shows a dimmed overlay with progress. Once the base class calls
 * openNextScreen, the activity observes the loading, error and result values. A result's action
 * picks the screens to start, often as a back stack under the main screen, and then the router
 * finishes. On error, a retry view handles the same intent again. Intents of any other action
 * finish the activity at once.
 */
package com.obnodex.android.deeplink.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obnodex.android.MainActivity
import com.obnodex.android.R
import com.obnodex.android.SplashScreenActivity
import com.obnodex.android.deeplink.model.pojo.ResultAction
import com.obnodex.android.deeplink.viewmodel.DeepLinkSearchViewModel
import com.obnodex.android.offers.view.OfferDetailsActivity
import com.obnodex.android.offers.view.OffersActivity
import com.obnodex.android.progressivesearch.model.FlightSearchManager
import com.obnodex.android.progressivesearch.view.FlightResultsActivity
import com.obnodex.android.ui.editsearch.SearchFormFragment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.GenericInfoView
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.ProposalSorter
import com.obnodex.core.Analytics

open class DeepLinkRouterActivity : SplashScreenActivity() {

    /**
     * Lazy, so the view model is fetched on first use, after the activity exists.
     */
    protected val deepLinkRouterViewModel by lazy {
        ViewModelProviders.of(this).get(DeepLinkSearchViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockScreenOrientation()
        // The deep link is handled here, but results are only observed from openNextScreen. A
        // LiveData hands its latest value to a new observer, so a value set in between still
        // arrives.
        handleIntent(intent)
        showRouterOverlay()
    }

    /**
     * Dims the background, hides the logo and label and shows progress. Close goes to the main
     * screen and finishes the router.
     */
    private fun showRouterOverlay() {
        mainLayout?.apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    this@DeepLinkRouterActivity, R.color.black_overlay
                )
            )
        }
        logoView?.visibility = View.GONE
        setupLabel?.visibility = View.GONE
        progressLayout?.visibility = View.VISIBLE
        closeButton?.setOnClickListener {
            startActivity(MainActivity.createIntent(this@DeepLinkRouterActivity))
            finish()
        }
    }

    override fun shouldFinishAtOnce(): Boolean = false

    override fun logScreenView() = logScreenShown()

    /**
     * Open, so subclasses can log their own events in place of these.
     */
    protected open fun logScreenShown() {
        Analytics.getInstance().logEvent("show_deep_link_router_screen")
        Analytics.getInstance().setCurrentScreen(
            this, "deep_link_router",
            DeepLinkRouterActivity::class.java.simpleName
        )
    }

    override fun openNextScreen() {
        observeViewModel()
    }

    private fun observeViewModel() {

        val context = this

        deepLinkRouterViewModel.loading.observe(context, Observer { show ->
            context.setupLabel?.visibility = View.GONE
            // A null value counts as false, so progress is hidden.
            context.progressLayout?.visibility = if (show == true) View.VISIBLE else View.GONE
        })

        deepLinkRouterViewModel.error.observe(context, Observer { error ->
            if (error != null) {
                context.statusBarBackground?.visibility = View.VISIBLE
                context.closeButton?.visibility = View.VISIBLE

                // Only INTERNET_ERROR gets the connection message. Every other error shows the
                // generic server error text.
                val errorText = if (error == DeepLinkSearchViewModel.SearchError.INTERNET_ERROR) {
                    getString(R.string.please_connect_to_internet_and_retry)
                } else {
                    getString(R.string.server_error)
                }

                context.errorView?.apply {
                    val retryLabel = getString(R.string.retry)
                    showNoInternet(errorText, retryLabel, object : GenericInfoView.OnButtonClickListener {
                        override fun onClick() {
                            // Retries with the activity's current intent, which again passes
                            // through the ACTION_VIEW check.
                            handleIntent(intent)
                        }
                    })
                    // Returns early so the hiding code below does not undo the error view that was
                    // just shown.
                    return@Observer
                }
            }
            // no error, or no view to show it in
            context.statusBarBackground?.visibility = View.INVISIBLE
            context.closeButton?.visibility = View.GONE
            context.errorView?.clear()
        })

        deepLinkRouterViewModel.result.observe(context, Observer { result ->
            result?.resultAction?.let { action ->
                when (action) {
                    // OPEN_HOME_SCREEN takes the same path with openFlights false, so only the
                    // flights main screen opens. For all actions, a missing search form, URL or
                    // offer id makes return@let skip routing, and the router stays open.
                    ResultAction.OPEN_FLIGHT_SEARCH,
                    ResultAction.OPEN_HOME_SCREEN -> openFlightSearch(
                        ResultAction.OPEN_FLIGHT_SEARCH == action,
                        result.searchFormData ?: return@let
                    )
                    ResultAction.OPEN_BROWSER -> openBrowserAndFinish(
                        result.url ?: return@let)
                    ResultAction.OPEN_HOTELS -> openMainScreen("target_screen_hotels")
                    ResultAction.OPEN_NOMAD ->  openMainScreen("target_screen_nomad")
                    ResultAction.OPEN_OFFERS -> openOffers()
                    ResultAction.OPEN_OFFER -> result.offerId?.let{ offerId -> openOfferDetails(offerId) }
                }
            }
        })
    }

    protected open fun handleIntent(intent: Intent?) {

        val action = intent?.action
        val data = intent?.data

        // The URI is passed on even when it is null.
        if (Intent.ACTION_VIEW == action) {
            deepLinkRouterViewModel.handleDeepLink(data)
        } else {
            finish()
        }
    }

    private fun openFlightSearch(openFlights: Boolean, searchFormData: SearchFormData) {
        val flightsIntent = MainActivity.createIntent(
            this, "target_screen_flights")
        // search mode: 3 multi-city, 2 round trip, 1 one way
        val mode = when {
            searchFormData.isMultiCity -> 3
            searchFormData.travelDates?.isRoundTrip == true -> 2
            else -> 1
        }
        flightsIntent.putExtra(
            "deep_link_target_screen_flights_search_mode",
            mode)
        if (openFlights) {
            // When validateSearch returns true, only the flights screen opens. Otherwise the
            // search is prepared and the results screen is stacked on top of it.
            if (SearchFormFragment.validateSearch(
                    this, searchFormData, searchFormData.isMultiCity, null)) {
                startActivity(flightsIntent)
            } else {

                // Readies the flight search and resets sorting before the results screen is
                // launched.
                FlightSearchManager.prepare(searchFormData, true)
                ProposalSorter.reset()

                val resultsIntent = Intent(this, FlightResultsActivity::class.java)
                // Starts both as one back stack, so back from the results returns to the flights
                // screen.
                startActivities(arrayOf(flightsIntent, resultsIntent))
            }
        } else {
            startActivity(flightsIntent)
        }
        // Finishing keeps the router out of the back stack, in every branch.
        finish()
    }

    private fun openBrowserAndFinish(url: String) {
        // A blank URL opens nothing, but the router still finishes.
        if (url.isNotBlank()) {
            BrowserLauncher.openChromeTabOrFallback(this, url, getString(R.string.app_name))
        }
        finish()
    }

    private fun openMainScreen(value: String) {
        lateinit var intent: Intent

        intent = MainActivity.createIntent(this, value)
        startActivity(intent)
        finish()
    }

    private fun openOffers() {
        val mainActivityIntent = MainActivity.createIntent(this)
        val offersIntent = Intent(this, OffersActivity::class.java)
        // Main screen below, offers on top.
        startActivities(arrayOf(mainActivityIntent, offersIntent))
        finish()
    }

    private fun openOfferDetails(id: Int) {
        val mainActivityIntent = MainActivity.createIntent(this)
        val offersIntent = Intent(this, OffersActivity::class.java)
        val offerDetailsIntent = Intent(this, OfferDetailsActivity::class.java)

        // The id is sent as a string inside a nested bundle. For example, 42 becomes "42" under
        // "offer_id" in "notification_data".
        val bundle = Bundle().apply {
            putString("offer_id", id.toString())
        }
        offerDetailsIntent.putExtra("notification_data", bundle)
        startActivities(arrayOf(mainActivityIntent, offersIntent, offerDetailsIntent))
        finish()
    }

    companion object
}
