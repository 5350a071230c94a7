/*
 * Shows one flight proposal from a search held in FlightSearchViewModel, binds it into ticket,
 * buy-panel and toolbar views, and lets the user buy through a chosen gate in an in-app browser.
 * onCreate sets the layout and then observeViewModel, which links the ViewModel's LiveData
 * (progress, status, result count, errors, ticket details) to the views and binds the views
 * whenever ticket details arrive. A purchase runs from buyTicket through a staleness check, the
 * ViewModel's buy process with a loader dialog, and then openBrowser with analytics. The screen
 * closes with RESULT_EXIT, RESULT_UPDATE or RESULT_EDIT_SEARCH so the caller knows what to do
 * next.
 */
package com.obnodex.android.progressivesearch.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.model.BuyFlightTicketListener
import com.obnodex.android.progressivesearch.model.FlightSearchManager
import com.obnodex.android.progressivesearch.model.SearchError
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.viewmodel.FlightSearchViewModel
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingProgressView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.ui.dialog.LoaderDialog
import com.obnodex.android.ui.editsearch.EditSearchSlideDownFragment
import com.obnodex.android.ui.editsearch.TicketDetailsFragment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.BuyTicketExpandableView
import com.obnodex.android.ui.view.BuyTicketView
import com.obnodex.android.ui.view.TicketDetailsToolbarView
import com.obnodex.android.ui.view.TicketView
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils
import ru.cyvatix.core.utils.CoreDefined
import java.util.Calendar

/**
 * Implements SearchFormListener because showEditSearchFromCallback passes this activity to
 * EditSearchSlideDownFragment, which then calls onSearchStarting and onSearchApplied.
 */
class FlightTicketDetailsActivity : SearchResultsBaseActivity(),
    EditSearchSlideDownFragment.SearchFormListener {

    /**
     * Lazy, so the ViewModel is first fetched on use, after the activity exists;
     * ViewModelProviders.of(this) scopes it to this activity.
     */
    private val flightSearchViewModel by lazy { ViewModelProviders.of(this).get(FlightSearchViewModel::class.java) }
    /**
     * Passed to the expandable buy view in bindBuyTicketViews. Once called, the field becomes
     * null, so later rebinds pass null and the padding is not added again.
     */
    private var collapsedHeightListener: BuyTicketExpandableView.OnCollapsedHeightListener? =
        object : BuyTicketExpandableView.OnCollapsedHeightListener {
            // Sets the ticket's bottom padding to the collapsed panel height plus a content
            // padding dimension. For example, a collapsed height of 120 px and a dimension of 16
            // px give a bottom padding of 136 px.
            override fun onCollapsedHeightCalculated(collapsedHeight: Int) {
                val ticket = findViewById<TicketView?>(ViewIds.ticket)
                if (ticket != null) {
                    val buyTicketView = findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView)
                    // Falls back to an offset of 0 when the buy view is not found.
                    val offset = buyTicketView?.resources?.getDimension(R.dimen.flight_ticket_details_content_padding)?.toInt() ?: 0
                    ticket.setPadding(ticket.paddingLeft, ticket.paddingTop, ticket.paddingRight, collapsedHeight + offset)
                }
                // The padding only has to be applied once
                collapsedHeightListener = null
            }
        }

    /**
     * Shared by both error views. Change opens the edit-search form; retry returns RESULT_UPDATE
     * to the caller and closes this screen.
     */
    private val errorActionListener = object : ErrorActions {
        override fun onChange() {
            showEditSearchFromCallback("flight_ticket_details_error_change_clicked")
        }

        override fun onRetry() {
            setResult(RESULT_UPDATE)
            finish()
        }
    }

    /**
     * setContentView must run before observeViewModel, because that method looks up views and
     * pushes the current search status into them at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_ticket_details)
        setupStatusBarHeight()
        observeViewModel()
        logScreenShown()
    }

    private fun logScreenShown() {
        Analytics.getInstance().logEvent("show_ps_flight_search_details")
        Analytics.getInstance().setCurrentScreen(this, "ps_flight_search_details", javaClass.simpleName)
        Analytics.getInstance().logCountersSelected(if (AppRemoteConfig.isSkyscannerEnabled()) "skyscanner_details_screen" else "kayak_details_screen")
    }

    /**
     * Runs on every start, including a return from the browser opened in openBrowser, which stores
     * a buy start time in AppPreferences just before launching it.
     */
    override fun onStart() {
        super.onStart()
        TicketDetailsFragment.reportBuyDuration("buy_ticket_via_internal_browser")
    }

    private fun observeViewModel() {
        // A cancelled search closes the screen. An error is shown in both views, and only the
        // searching error view gets true as the second argument.
        flightSearchViewModel.attach(callback = object : FlightSearchViewModel.SearchCallback {
            override fun onCancelled() {
                finish()
            }

            override fun onError(error: SearchError) {
                showErrorState(error, true, findViewById<FlightSearchingErrorView?>(ViewIds.flightSearchingErrorView), errorActionListener)
                showErrorState(error, false, findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView), errorActionListener)
            }
        })
        // Null progress values are ignored.
        flightSearchViewModel.progress.observe(this, Observer { progress ->
            progress?.let {
                findViewById<FlightSearchingProgressView?>(ViewIds.flightSearchingProgressView)?.setProgress(progress)
            }
        })
        // The same status LiveData has three observers, one for each view that shows search
        // progress.
        flightSearchViewModel.searchingStatus.observe(this, Observer { newValue -> updateProgressBar(newValue, findViewById<FlightSearchingView?>(ViewIds.flightSearchingView)) })
        flightSearchViewModel.searchingStatus.observe(this, Observer { newValue -> updateProgressBar(newValue, findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView)) })
        flightSearchViewModel.searchingStatus.observe(this, Observer { newValue -> updateProgressBar(newValue, findViewById<FlightSearchingProgressView?>(ViewIds.flightSearchingProgressView)) })
        // Null ticket details close the screen and remove all ticket-details observers so nothing
        // binds later. Every non-null value rebinds the toolbar, the ticket views and the buy
        // views.
        flightSearchViewModel.ticketDetails.observe(this, Observer { ticketDetails ->
            if (ticketDetails == null) {
                finish()
                flightSearchViewModel.ticketDetails.removeObservers(this)
            } else {
                setupToolbar(ticketDetails.searchFormData)
                bindTicketViews(ticketDetails.proposal, ticketDetails.flightSearchData)
                bindBuyTicketViews(ticketDetails.proposal, ticketDetails.flightSearchData, ticketDetails.searchFormData)
            }
        })
        // Errors from this LiveData go to both views with false as the flag. This differs from the
        // callback's onError, which passes true for the error view.
        flightSearchViewModel.searchError.observe(this, Observer { error -> showErrorState(error, false, findViewById<FlightSearchingErrorView?>(ViewIds.flightSearchingErrorView), errorActionListener) })
        flightSearchViewModel.searchError.observe(this, Observer { error -> showErrorState(error, false, findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView), errorActionListener) })
        flightSearchViewModel.resultsCount.observe(this, Observer { count -> findViewById<FlightSearchingView?>(ViewIds.flightSearchingView)?.setSearchResultCount(count) })
        flightSearchViewModel.resultsCount.observe(this, Observer { count -> findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView)?.setSearchResultCount(count) })
        // LiveData only delivers to observers once the lifecycle is started. These direct calls
        // apply the current status right away, while still in onCreate.
        updateProgressBar(flightSearchViewModel.searchingStatus.value, findViewById<FlightSearchingView?>(ViewIds.flightSearchingView))
        updateProgressBar(flightSearchViewModel.searchingStatus.value, findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView))
        updateProgressBar(flightSearchViewModel.searchingStatus.value, findViewById<FlightSearchingProgressView?>(ViewIds.flightSearchingProgressView))
        // Reads the current ticket details only once, so if they are not yet set, no view-item
        // event is logged.
        trackTicketDetails()
    }

    /**
     * Both buy views share one toggle listener. A clicked view's tag is taken as the gate code,
     * and a missing or non-String tag does nothing.
     */
    private fun bindBuyTicketViews(proposal: Proposal, data: FlightSearchData, searchFormData: SearchFormData) {
        val toggleListener = object : TicketDetailsFragment.ViewToggleListener {
            override fun onClick(view: View?, expanded: Boolean) {
                (view?.tag as? String)?.let { buyTicket(it) }
            }
        }
        findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView)?.bindProposal(proposal, data, toggleListener, supportFragmentManager, searchFormData, collapsedHeightListener)
        findViewById<BuyTicketView>(ViewIds.buyTicketViewSS).bindProposal(proposal, data, toggleListener)
    }

    /**
     * Fills both ticket views from the same proposal and search data.
     */
    private fun bindTicketViews(proposal: Proposal, data: FlightSearchData) {
        findViewById<TicketView?>(ViewIds.ticket)?.populateFrom(proposal, data)
        findViewById<TicketView?>(ViewIds.ticketSS)?.populateFrom(proposal, data)
    }

    /**
     * Each click handler returns early, doing nothing, when Utils.isButtonClickTrackingEnabled()
     * is false. The second toolbar is bound with no share listener and has its share action
     * hidden.
     */
    private fun setupToolbar(searchFormData: SearchFormData) {
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSection)?.run {
            bind(searchFormData, object : TicketDetailsToolbarView.ShareListener {
                override fun onShareClick() {
                    if (!Utils.isButtonClickTrackingEnabled()) {
                        return
                    }
                    shareScreenshot()
                }
            })
        }

        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSection)?.setupEditMenu(object : TicketDetailsToolbarView.EditListener {
            override fun onEditClick() {
                if (!Utils.isButtonClickTrackingEnabled()) {
                    return
                }
                showEditSearchFromCallback("flight_ticket_details_edit_clicked")
            }

        })
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSection)?.toolbar?.setNavigationOnClickListener { onBackPressed() }
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSection)?.setupSearchInfoContainerClickListener(View.OnClickListener {
            if (!Utils.isButtonClickTrackingEnabled()) {
                return@OnClickListener
            }
            showEditSearchFromCallback("flight_ticket_details_search_info_clicked")
        })
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSectionScreenshot)?.bind(searchFormData, null)
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSectionScreenshot)?.setShareVisible(false)
    }

    /**
     * Logs the source label, then opens the edit form prefilled with the current search form,
     * which may be null. The fragment reports back through onSearchStarting and onSearchApplied.
     */
    private fun showEditSearchFromCallback(source: String) {
        Analytics.getInstance().logSelectContentButton(source)
        EditSearchSlideDownFragment.newInstance(flightSearchViewModel.ticketDetails.value?.searchFormData, this)
            .show(supportFragmentManager.beginTransaction(), "SearchEditSlideDownFragment")
    }

    /**
     * A stale search shows the refresh dialog and stops here. Otherwise the ViewModel drives the
     * listener: on start it shows a cancellable loader whose cancel stops the buy process; on
     * success it opens the browser and then dismisses the loader; on failure it dismisses the
     * loader and shows a toast chosen by error type.
     */
    private fun buyTicket(gate: String) {
        val ticketDetailsData = flightSearchViewModel.ticketDetails.value
        if (isSearchResultOld(ticketDetailsData?.flightSearchData)) return
        flightSearchViewModel.buyTicket(gate, object : BuyFlightTicketListener {
            override fun onBuyProcessStarted() {
                showLoaderDialog(true, object : LoaderDialog.CancelListener {
                    override fun cancel() {
                        flightSearchViewModel.cancelBuyProcess()
                    }
                })
            }

            override fun onSuccess(ticketUrl: String) {
                openBrowser(gate, ticketUrl)
                dismissDialog()
            }

            override fun onFailed(error: SearchError) {
                dismissDialog()
                when (error) {
                    // Network and server errors have their own messages; every other SearchError
                    // gets the generic message.
                    SearchError.NETWORK_ERROR -> ToastUtils.show(this@FlightTicketDetailsActivity, resources.getText(R.string.toast_error_connection).toString())
                    SearchError.SERVER_ERROR -> ToastUtils.show(this@FlightTicketDetailsActivity, resources.getText(R.string.toast_error_api).toString())
                    else -> ToastUtils.show(this@FlightTicketDetailsActivity, resources.getText(R.string.toast_error_unknown).toString())
                }
            }
        })
    }

    /**
     * Tracking and the stored buy start time happen before any check. If the proposal has no terms
     * or no entry for this gate, the method returns without opening the browser.
     */
    private fun openBrowser(gate: String, ticketUrl: String) {
        trackTicketSelected(gate)

        AppPreferences.setTicketBuyStartTime(Calendar.getInstance().timeInMillis)

        flightSearchViewModel.ticketDetails.value?.let {
            val searchFormData = it.searchFormData
            val flightSearchData = it.flightSearchData
            val proposal = it.proposal
            val terms = proposal.terms ?: return
            val currentGateInfo = terms[gate] ?: return
            val gatesInfo = flightSearchData.gatesInfo?.get(gate)
            val brandName = gatesInfo?.label
            // Every ".sdk" substring is removed from the core host before it is passed to the
            // browser.
            val host = CoreDefined.getHost(this).replace(".sdk", "")
            val direction = searchFormData.getDirection()
            // Converts the gate's unified price, or 0 when it is absent, into the user's saved
            // currency using the rates that came with the search.
            val priceCurrency = CurrencyUtils.formatConverted(
                    currentGateInfo.unifiedPrice ?: 0L,
                    CurrencyUtils.getSavedCurrencyCode(this),
                    flightSearchData.currencyRates)
            val subTitle = searchFormData.getRouteTitle()
            val title = String.format(getString(R.string.browser_title), brandName)
            BrowserLauncher.openInBrowser(this@FlightTicketDetailsActivity, ticketUrl, title, host, true, brandName, direction, priceCurrency, subTitle, AppRemoteConfig.getBrowserConfig())
        }
    }

    /**
     * Age is the current time minus searchCompletionTime. A result finished 20 minutes ago gives
     * 1,200,000 ms, which is over the 900,000 ms limit, so the dialog is shown and true is
     * returned. Null data counts as fresh.
     */
    private fun isSearchResultOld(flightSearchData: FlightSearchData?): Boolean {
        flightSearchData?.let {
            val searchCompletionTime = it.searchCompletionTime
            if (System.currentTimeMillis() - searchCompletionTime > SEARCH_TIMEOUT) {
                AlertDialog
                        .Builder(this)
                        .setMessage(getString(R.string.ticket_alert_results_old))
                        .setPositiveButton(getString(R.string.ticket_alert_update), createUpdateListener())
                        .setNegativeButton(getString(R.string.ticket_alert_return), createExitListener())
                        .create()
                        .show()
                return true
            }
        }
        return false
    }

    /**
     * The dialog arguments are not used; the handler only returns RESULT_EXIT and closes.
     */
    private fun createExitListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { p0, p1 ->
            setResult(RESULT_EXIT)
            finish()
        }
    }

    /**
     * Returns RESULT_UPDATE so the caller can rerun the search, then closes.
     */
    private fun createUpdateListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { p0, p1 ->
            setResult(RESULT_UPDATE)
            finish()
        }
    }

    /**
     * Logs a view-item event only when the first segment has a non-empty flight list. The currency
     * comes from the best agency's terms, and the trip number from the first flight of the first
     * segment.
     */
    private fun trackTicketDetails() {
        flightSearchViewModel.ticketDetails.value?.let {
            val proposal = it.proposal
            val searchFormData = it.searchFormData

            val segments = proposal.segments
            // An empty or missing segment list returns from the method, so nothing is logged.
            if (segments == null || segments.isEmpty()) return
            val flights = segments[0]?.flight ?: return
            if (flights == null || flights.isEmpty()) return

            val productId = proposal.sign
            val productName = searchFormData.getRouteTitle() + " : " + proposal.bestAgency
            val basePrice = proposal.getCurrentBestPrice().toDouble()

            val terms = proposal.terms
            val currency = terms?.get(proposal.getBestAgencyCode())?.currency

            val tripNumber = proposal.segments?.get(0)?.flight?.get(0)?.number
            val bundle = TicketDetailsFragment.buildAnalyticsBundle(searchFormData)
            Analytics.getInstance().logViewItem(bundle, productId, productName, basePrice, currency, tripNumber)
        }
    }


    /**
     * Logs begin-checkout for the chosen gate, using that gate's price and its currency in upper
     * case. It returns silently when there are no segments, no flights, no terms or no entry for
     * the gate.
     */
    private fun trackTicketSelected(gateCode: String) {
        flightSearchViewModel.ticketDetails.value?.let {
            val proposal = it.proposal
            val searchFormData = it.searchFormData
            val flightSearchData = it.flightSearchData

            val segments = proposal.segments
            if (segments == null || segments.isEmpty()) return
            val flights = segments[0]?.flight ?: return
            if (flights == null || flights.isEmpty()) return

            val terms = proposal.terms ?: return
            val gateInfo = terms[gateCode] ?: return
            val value = gateInfo.price
            val currency = gateInfo.currency?.uppercase()

            val searchId = flightSearchData.searchId
            val link = gateInfo.url
            // The offer id joins the search id and the gate URL with '#'; for example, search id
            // "abc" and URL "u" give "abc#u".
            val offerId = "$searchId#$link"

            val tripNumber = proposal.segments?.get(0)?.flight?.get(0)?.number
            val bundle = TicketDetailsFragment.buildAnalyticsBundle(searchFormData)
            Analytics.getInstance().logBeginCheckout(bundle, value, currency, offerId, tripNumber)
        }
    }

    /**
     * Shares only when the container is found, passing the screen width and the container's
     * current height as the capture size.
     */
    private fun shareScreenshot() {
        findViewById<LinearLayout?>(ViewIds.llScrollContainerSs)?.let {
            Analytics.getInstance().logSelectContentButton("flight_ticket_details_share_button")
            showScreenshotDialogWithOptions(it, true, Utils.getScreenWidth(this), it.height, flightSearchViewModel.searchFormData.value, "flight_details", null)
        }
    }

    /**
     * ToolbarBuilder reports the status bar height through a callback, which becomes the height of
     * the status bar background view.
     */
    private fun setupStatusBarHeight() {
        findViewById<View>(ViewIds.statusBarBg)?.let {
            ToolbarBuilder.getStatusBarHeight(this, it) { newHeight -> findViewById<View?>(ViewIds.statusBarBg)?.layoutParams?.height = newHeight.toInt() }
        }
    }

    companion object {
        /**
         * Result codes for the activity that started this screen: exit, rerun the search, or use
         * an edited search.
         */
        const val RESULT_EXIT = 30001
        const val RESULT_UPDATE = 30002
        const val RESULT_EDIT_SEARCH = 30003
        // Results older than 15 minutes have to be refreshed before buying
        private const val SEARCH_TIMEOUT = 1000 * 60 * 15
    }

    /**
     * Prepares the edited search in FlightSearchManager and resets this ViewModel's search.
     * RESULT_EDIT_SEARCH is set before finish so the caller receives it.
     */
    override fun onSearchApplied(searchFormData: SearchFormData) {
        FlightSearchManager.prepare(searchFormData, true)
        setResult(RESULT_EDIT_SEARCH)
        flightSearchViewModel.resetSearch()
        Analytics.getInstance().logSelectContentButton("flight_ticket_details_edit_search_clicked")

        finish()
    }

    /**
     * Only the visible toolbar's title changes here; the new search is applied in onSearchApplied.
     */
    override fun onSearchStarting(searchFormData: SearchFormData) {
        findViewById<TicketDetailsToolbarView?>(ViewIds.toolbarSection)?.setTitle(searchFormData.getRouteTitle())
    }

    /**
     * Back first collapses an expanded buy panel. Normal back handling runs only when there was
     * nothing to collapse.
     */
    override fun onBackPressed() {
        findViewById<BuyTicketExpandableView?>(ViewIds.buyTicketView)?.let {
            if (it.collapseIfExpanded()) return
        }
        super.onBackPressed()
    }
}
