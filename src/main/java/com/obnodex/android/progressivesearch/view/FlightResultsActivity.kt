/*
 * Shows the results of a progressive flight search and keeps the screen in step with a
 * FlightSearchViewModel. onCreate builds the views, subscribes to the view model's callback and
 * LiveData values, and then starts the ticket search; each observer pushes its value into the
 * matching list, progress, info or error view. Two shared flags steer the UI: errorShown stops
 * scrolling from moving the bottom bar while an error layout is up, and shareClicked holds back
 * status updates while the screenshot dialog is open. The filters and ticket details screens are
 * started with request codes 20001 and 20002, and their result codes 30001 to 30003 choose between
 * editing, retrying and fully refreshing the search.
 */
package com.obnodex.android.progressivesearch.view

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.res.ToolbarBuilder
import com.google.android.material.appbar.AppBarLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.adapter.ResultsAdapter as FlightResultsAdapter
import com.obnodex.android.progressivesearch.model.FlightSearchManager
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus
import com.obnodex.android.progressivesearch.model.SearchError
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.progressivesearch.view.customviews.FilteredEmptyResultsView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingInfoView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingProgressView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.progressivesearch.view.customviews.FullScreenFlightSearchingErrorView
import com.obnodex.android.progressivesearch.viewmodel.FlightSearchViewModel
import com.obnodex.android.ui.dialog.SortDialogFragment
import com.obnodex.android.ui.editsearch.EditSearchSlideDownFragment
import com.obnodex.android.ui.editsearch.ScreenshotDialog
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.SearchInfoView
import com.obnodex.android.utils.ProposalSorter
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics

/**
 * Also serves as the SearchFormListener handed to EditSearchSlideDownFragment, so edits made there
 * come back through onSearchApplied and onSearchStarting.
 */
class FlightResultsActivity : SearchResultsBaseActivity(), EditSearchSlideDownFragment.SearchFormListener {

    /**
     * Resolved on first use, which is observeViewModel during onCreate. ViewModelProviders scopes
     * it to this activity, so the same instance survives configuration changes.
     */
    private val flightSearchViewModel: FlightSearchViewModel by lazy {
        ViewModelProviders.of(this)[FlightSearchViewModel::class.java]
    }

    /**
     * Kept so the listener callbacks can dismiss the dialog they belong to. Each call to
     * showSortDialog replaces it.
     */
    private var sortDialog: SortDialogFragment? = null

    /**
     * Stays true from a share click until the screenshot dialog is dismissed. While it is true,
     * the searchingStatus observer skips updateSearchStatus.
     */
    private var shareClicked = false
    private var shareMenuItem: MenuItem? = null
    /**
     * Set by applyErrorLayout when there are no proposals and there is an error. While it is true,
     * scroll state changes leave the bottom bar where it is.
     */
    private var errorShown = false

    /**
     * Passed to showError. onRetry undoes what applyErrorLayout did for an error: it restores the
     * toolbar and search info scroll flags, clears errorShown and slides the bottom bar back in.
     */
    private val errorActionListener = object : SearchResultsBaseActivity.ErrorActions {
        override fun onChange() {
            openEditFromInfo("flight_results_error_change_clicked")
        }

        override fun onRetry() {
            flightSearchViewModel.retrySearch()
            enableToolbarScroll(findViewById(ViewIds.toolbar))
            enableToolbarScroll(findViewById(ViewIds.searchInfoView))
            errorShown = false
            showBottomBar()
        }
    }

    /**
     * setContentView must run before setupViews, which looks every view up by id. Observers and
     * the attach callback are in place before startTicketSearch is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_results)
        setupViews()
        observeViewModel()
        loadSearchResults()
        logScreenOpened()
    }

    private fun logScreenOpened() {
        Analytics.getInstance().logEvent("show_ps_flight_search_results")
        Analytics.getInstance().setCurrentScreen(
                this,
                "ps_flight_search_results",
                javaClass.simpleName
        )
    }

    private fun setupViews() {
        setupStatusBarHeight()
        setupResultsList()
        setupBottomBar()
        setupSortButton()
        setupFilters()
    }

    /**
     * Keeps the share item so updateProposals can toggle it. A null menu leaves shareMenuItem
     * null, and later toggles then do nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.flight_results_menu, menu)
        shareMenuItem = menu?.findItem(R.id.share)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // When Utils.isButtonClickTrackingEnabled() is false, no menu item does anything. The same
        // gate guards the sort, filter, proposal and search info clicks.
        if (!Utils.isButtonClickTrackingEnabled()) return false
        item?.let {
            if (it.itemId == R.id.share) {
                Analytics.getInstance().logSelectContentButton("flight_results_share_button")
                // The share item and both searching views are hidden before the dialog opens. The
                // dismiss listener in showShareDialog makes the item visible again and re-applies
                // the current status.
                it.isVisible = false
                shareClicked = true

                findViewById<FlightSearchingView>(ViewIds.flightSearchingView)?.visibility = View.GONE
                findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView)?.visibility = View.GONE
                showShareDialog(it)
                return true
            }
            if (it.itemId == R.id.edit) {
                openEditFromInfo("flight_results_edit_clicked")
            }
        }
        return false
    }

    /**
     * Passes the current form value, which may be null, together with this activity as the
     * listener. analyticsLabel names the entry point: toolbar edit, search info tap, error change,
     * or result code 30001.
     */
    private fun openEditFromInfo(analyticsLabel: String) {
        Analytics.getInstance().logSelectContentButton(analyticsLabel)
        val editFragment = EditSearchSlideDownFragment.newInstance(
                flightSearchViewModel.searchFormData.value,
                this
        )
        editFragment.show(supportFragmentManager.beginTransaction(), "SearchEditSlideDownFragment")
    }

    private fun showShareDialog(menuItem: MenuItem) {
        showScreenshotDialog(
                findViewById<RelativeLayout>(ViewIds.rlResultsParent),
                flightSearchViewModel.searchFormData.value,
                "flight_results",
            object : ScreenshotDialog.DismissListener {
                // Status changes observed while shareClicked was true were dropped. Replaying the
                // latest status here restores the searching views and the bottom bar to match it.
                override fun onDismiss() {
                    menuItem.isVisible = true
                    shareClicked = false
                    updateSearchStatus(flightSearchViewModel.searchingStatus.value)
                }
            }
        )
    }

    /**
     * ToolbarBuilder.applyTopInset reports the top inset, and its callback sizes the statusBarBg
     * view to that height.
     */
    private fun setupStatusBarHeight() {
        findViewById<View>(ViewIds.statusBarBg)?.let {
            ToolbarBuilder.applyTopInset(this, it) { statusBarHeight ->
                (findViewById<View>(ViewIds.statusBarBg)
                        ?.layoutParams)?.height = statusBarHeight.toInt()
            }
        }
    }

    private fun setupResultsList() {
        findViewById<RecyclerView>(ViewIds.rvResults)?.layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
        )
        // Dragging slides the bottom bar away and going idle brings it back. SCROLL_STATE_SETTLING
        // matches neither branch, so the bar does not move during a fling.
        findViewById<RecyclerView>(ViewIds.rvResults)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (errorShown) return

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> showBottomBar()
                    RecyclerView.SCROLL_STATE_DRAGGING -> hideBottomBar()
                }
            }
        })

        // The bottom padding is the half item margin plus the bar height, so the last item can
        // scroll clear of the bottom bar. For example, 8px and 56px give 64px of bottom padding.
        // If resources is null, both values fall back to 0.
        val verticalSpacing = resources?.getDimension(R.dimen.search_results_item_margin_half)?.toInt() ?: 0
        val bottomBarHeight = resources?.getDimension(R.dimen.search_results_bottom_action_bar_height)?.toInt() ?: 0
        findViewById<RecyclerView>(ViewIds.rvResults)?.setPadding(
                0,
                verticalSpacing,
                0,
                verticalSpacing + bottomBarHeight
        )

        // The searching info list gets the same bottom inset, but it uses horizontal padding where
        // the results list uses top padding.
        val horizontalSpacing = resources?.getDimension(R.dimen.flight_searching_horizontal_recycler_view_spacing)?.toInt() ?: 0
        findViewById<RecyclerView>(ViewIds.rvFlightsSearchingInfo)?.setPadding(
                horizontalSpacing,
                0,
                horizontalSpacing,
                verticalSpacing + bottomBarHeight
        )
    }

    private fun setupBottomBar() {
        findViewById<LinearLayout>(ViewIds.bottomBar)?.let {
            // Utils.dpToPx converts 16 dp into pixels for the bar's elevation.
            ViewCompat.setElevation(it, Utils.dpToPx(this, 16f).toFloat())
        }
    }

    private fun setupSortButton(): Drawable? {
        val sortDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_sort)
        findViewById<TextView>(ViewIds.tvSort)?.setCompoundDrawablesWithIntrinsicBounds(
                sortDrawable,
                null,
                null,
                null
        )
        // Only the RelativeLayout with the sort id handles clicks. The TextView is used just to
        // carry the icon.
        findViewById<RelativeLayout>(ViewIds.sort)?.setOnClickListener { onSortButtonPressed() }
        return sortDrawable
    }

    private fun onSortButtonPressed() {
        if (!Utils.isButtonClickTrackingEnabled()) return
        Analytics.getInstance().logSelectContentButton("flight_search_results_sort_button_click")
        showSortDialog()
    }

    private fun showSortDialog() {
        // With no form data both flags are false, so the dialog gets true for the second argument.
        // Only a multi-city search hides the outbound orders, as in the legacy results.
        val isRoundTrip = flightSearchViewModel.searchFormData.value?.isRoundTrip ?: false
        val isComplex = flightSearchViewModel.searchFormData.value?.isComplexSearch ?: false
        sortDialog = SortDialogFragment.newInstance(
                ProposalSorter.sortType,
                !isRoundTrip,
                isComplex,
                object : SortDialogFragment.SortListener {
                    // Writing ProposalSorter.sortType also decides the preselected type the next
                    // time the dialog opens, because that field is its first argument. The
                    // existing adapter is re-sorted without being recreated, and the list then
                    // jumps back to the top.
                    override fun onSortSelected(sortType: Int) {
                        Analytics.getInstance().logSelectContentButton("flight_search_results_sort_type_selected")
                        ProposalSorter.sortType = sortType
                        getResultsAdapter(false).sortProposals()
                        sortDialog?.dismiss()
                        scrollResultsToTop()
                    }

                    // Both the selection and dismissal paths dismiss through the stored sortDialog
                    // reference.
                    override fun onDismissed() {
                        sortDialog?.dismiss()
                    }
                }
        )
        sortDialog?.show(supportFragmentManager, "fragment.ResultsSortingDialog")
    }

    private fun setupFilters() {
        setFilterIcon(R.drawable.ic_filter)
        findViewById<RelativeLayout>(ViewIds.filters)?.setOnClickListener { openFilters() }
        // The reset button in the filtered-empty view goes through a confirmation dialog rather
        // than clearing filters at once.
        findViewById<FilteredEmptyResultsView>(ViewIds.flightsResultsFilteredView)
                ?.setOnResetButtonClickListener(View.OnClickListener {
            showResetFiltersDialog()
        })
    }

    private fun showResetFiltersDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(getString(R.string.reset_filters_confirmation))
                .setPositiveButton(getString(R.string.history_yes)
                ) { _, _ -> flightSearchViewModel.clearAllFilters {
                    flightSearchViewModel.refreshFilteredResults()
                    Analytics.getInstance().logSelectContentButton("results_reset_filters_click")
                } }
                .setNegativeButton(getString(R.string.history_cancel), null).create().show()
    }

    private fun setFilterIcon(icon: Int) {
        val filterDrawable = AppCompatResources.getDrawable(this, icon)
        findViewById<TextView>(ViewIds.tvFilters)?.setCompoundDrawablesWithIntrinsicBounds(
            filterDrawable,
            null,
            null,
            null
        )
    }

    private fun openFilters() {
        if (!Utils.isButtonClickTrackingEnabled()) return
        // The result returns to onActivityResult under 20002. RESULT_OK refreshes the filtered
        // results, and any other code goes to handleActivityResultCode.
        Analytics.getInstance().logSelectContentButton("flight_search_results_filter_button_click")
        // Request code for the filters screen
        startActivityForResult(
            Intent(this, FlightFilterActivity::class.java),
            20002
        )
    }

    private fun observeViewModel() {
        // A cancelled search closes this screen. Errors from this callback reach updateErrorState
        // with useToast set to true.
        flightSearchViewModel.attach(
                true,
            object: FlightSearchViewModel.SearchCallback {
                    override fun onCancelled() =
                            finish()

                    override fun onError(flightSearchError: SearchError) =
                            updateErrorState(flightSearchError, true)
            }
        )
        flightSearchViewModel.progress.observe(this, Observer { progress ->
            progress?.let {
                findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView)?.setProgress(it)
            }
        })
        // A null form finishes the activity inside setSearchForm. The adapter's expand listener
        // still receives the same value, including null.
        flightSearchViewModel.searchFormData.observe(this, Observer { searchForm ->
            setSearchForm(searchForm)
            getResultsAdapter(false).setExpandListener(searchForm)
        })
        // Status changes that arrive during sharing are dropped here, and the share dialog's
        // onDismiss replays the latest one.
        flightSearchViewModel.searchingStatus.observe(this, Observer { status ->
            if (!shareClicked) updateSearchStatus(status)
        })
        flightSearchViewModel.proposalsData.observe(this, Observer { updateProposals(it) })
        flightSearchViewModel.filterData.observe(this, Observer {
            // The filter icon swaps to its dot variant while filters are active. Null filter data
            // counts as inactive.
            if (it?.filtersSet?.isActive() == true) {
                setFilterIcon(R.drawable.ic_filter_dot)
            } else {
                setFilterIcon(R.drawable.ic_filter)
            }
        })
        flightSearchViewModel.searchError.observe(this, Observer { error ->
            updateErrorState(error, false)
        })
        // The same count feeds both the searching view and the hidden-results count of the
        // filtered-empty view.
        flightSearchViewModel.resultsCount.observe(this, Observer { foundProposalsCount ->
            findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
                    ?.setSearchResultCount(foundProposalsCount)
            findViewById<FilteredEmptyResultsView>(ViewIds.flightsResultsFilteredView)
                    ?.setHiddenResultsCount(foundProposalsCount)
        })
        flightSearchViewModel.searchingProviders.observe(this, Observer { searchingProvidersResponse ->
            findViewById<FlightSearchingInfoView>(ViewIds.flightSearchingInfo)
                    ?.setData(searchingProvidersResponse)
        })
        // Applies the current status once straight away. If that value is still null,
        // updateBottomBarVisibility hides the bottom bar.
        updateSearchStatus(flightSearchViewModel.searchingStatus.value)
    }

    private fun updateSearchStatus(searchStatus: FlightSearchingStatus?) {
        updateProgressBar(searchStatus, findViewById<FlightSearchingView>(ViewIds.flightSearchingView))
        updateProgressBar(searchStatus, findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView))
        updateProgressBar(searchStatus, findViewById<FlightSearchingInfoView>(ViewIds.flightSearchingInfo), true)
        updateBottomBarVisibility(searchStatus)
    }

    private fun updateBottomBarVisibility(searchStatus: FlightSearchingStatus?) {
        // The bar shows only for the two ready statuses. Any other status, null included, slides
        // it off screen.
        if (searchStatus == FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY
                || searchStatus == FlightSearchingStatus.READY_TO_DISPLAY) {
            showBottomBar()
        } else {
            hideBottomBar()
        }

    }

    private fun setSearchForm(searchFormData: SearchFormData?) {
        searchFormData?.let { bindSearchInfo(searchFormData) } ?: finish()
    }

    /**
     * Counts are read before and after the new data is set on the adapter. With filters inactive,
     * going from 0 to 12 proposals logs flight_searched, but a later change from 12 to 20 does
     * not. The filtered-empty view appears only when filters are active and the new count is 0.
     */
    private fun updateProposals(proposalsData: ProposalsData?) {
        val adapter = getResultsAdapter(false)
        val currentProposalsCount = adapter.proposalCount
        adapter.setProposalsData(proposalsData)
        val newProposalsCount = adapter.proposalCount

        val isFilterActive = flightSearchViewModel.filterData.value?.filtersSet?.isActive() ?: false
        findViewById<FilteredEmptyResultsView>(ViewIds.flightsResultsFilteredView)
                ?.setViewVisible(isFilterActive && newProposalsCount == 0)

        if (!isFilterActive && currentProposalsCount == 0 && newProposalsCount > 0) logSearchedEvent()

        // The list jumps to the top only when shouldShowProgressBar returns false for the current
        // status.
        if (!shouldShowProgressBar(flightSearchViewModel.searchingStatus.value)) {
            scrollResultsToTop()
        }
        // Share is visible only with at least one proposal. Null data or a null list counts as
        // zero.
        shareMenuItem?.isVisible = 0 < (proposalsData?.proposals?.size ?: 0)
    }

    private fun scrollResultsToTop() {
        findViewById<RecyclerView>(ViewIds.rvResults)?.scrollToPosition(0)
    }

    private fun logSearchedEvent() {
        Analytics.getInstance().logEvent("flight_searched")
    }

    @Synchronized
    private fun getResultsAdapter(needsRecreation: Boolean): FlightResultsAdapter {
        val adapter =
                if (findViewById<RecyclerView>(ViewIds.rvResults)?.adapter is FlightResultsAdapter
                        && !needsRecreation
                ) {
                    findViewById<RecyclerView>(ViewIds.rvResults)?.adapter as FlightResultsAdapter
                } else {
                    FlightResultsAdapter(object : FlightResultsAdapter.OnProposalClickListener {
                        override fun onProposalClick(proposal: Proposal, flightSearchData: FlightSearchData?) {
                            if (!Utils.isButtonClickTrackingEnabled()) return
                            // The chosen proposal is handed to the view model before the details
                            // screen starts. Its result returns under 20001.
                            flightSearchViewModel.selectProposal(proposal)
                            // Request code for the ticket details screen
                            startActivityForResult(
                                    Intent(
                                            this@FlightResultsActivity,
                                            FlightTicketDetailsActivity::class.java
                                    ),
                                    20001
                            )
                        }
                    }
                    ).apply {
                        findViewById<RecyclerView>(ViewIds.rvResults)?.adapter = this
                    }
                }
        return adapter
    }

    /**
     * Runs for each non-null form emission. Each run rebinds the click listener, sets up the
     * toolbar again and logs logSearchResults once more.
     */
    private fun bindSearchInfo(searchFormData: SearchFormData) {
        findViewById<SearchInfoView>(ViewIds.searchInfoView)?.setData(searchFormData)
        findViewById<SearchInfoView>(ViewIds.searchInfoView)?.setLastDividerVisible(true)
        findViewById<SearchInfoView>(ViewIds.searchInfoView)?.setOnClickListener {
            if (!Utils.isButtonClickTrackingEnabled()) return@setOnClickListener

            openEditFromInfo("flight_results_search_info_clicked")
        }
        findViewById<SearchInfoView>(ViewIds.searchInfoView)?.applyThemeBackground()
        setupToolbarTitle(searchFormData.uniquePlaces)
        Analytics.getInstance().logSearchResults(searchFormData.uniquePlaces)
    }

    private fun setupToolbarTitle(destinations: String) {
        // The built-in title is turned off, and the custom toolbarTitle TextView shows the
        // destinations instead.
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar)?.setBackgroundResource(android.R.color.transparent)
        findViewById<TextView>(ViewIds.toolbarTitle)?.text = destinations
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun loadSearchResults() {
        flightSearchViewModel.startTicketSearch()
    }

    /**
     * FlightSearchManager is prepared with the new form before the view model resets. Result 30002
     * tells the caller the search changed, and the adapter is recreated and cleared so proposals
     * from the old search disappear.
     */
    override fun onSearchApplied(searchFormData: SearchFormData) {
        FlightSearchManager.prepare(searchFormData, true)
        setResult(30002)
        getResultsAdapter(true).clearProposals()
        flightSearchViewModel.resetSearch()
        showBottomBar()
        Analytics.getInstance().logSelectContentButton("flight_results_edit_search_clicked")
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The search is stopped before super.onBackPressed closes the screen. The toolbar up
        // button also takes this path through onSupportNavigateUp.
        flightSearchViewModel.stopSearch()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without form data there is nothing to show, so any returning child screen closes this
        // one as well.
        if (flightSearchViewModel.searchFormData.value == null) {
            finish()
            return
        }
        val isProposalsEmpty = flightSearchViewModel.proposalsData.value?.proposals?.isEmpty() ?: true
        // The error layout is recomputed from the stored proposals and error before the request
        // code is handled. For example, returning with no proposals and a stored error keeps
        // errorShown true and the bottom bar hidden.
        applyErrorLayout(isProposalsEmpty, flightSearchViewModel.searchError.value)
        when (requestCode) {
            20001 -> {
                handleActivityResultCode(resultCode)
            }
            20002 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        flightSearchViewModel.refreshFilteredResults()
                    }
                    else -> { handleActivityResultCode(resultCode) }
                }
            }
        }
    }

    /**
     * 30001 opens the edit slide-down, and 30002 hides the inline error and retries. Any code not
     * listed is ignored.
     */
    private fun handleActivityResultCode(resultCode: Int) {
        when (resultCode) {
            30001 -> {
                openEditFromInfo("filters_error_change_clicked")
            }
            30002 -> {
                findViewById<FlightSearchingErrorView>(ViewIds.flightSearchingErrorView)?.hideError()
                flightSearchViewModel.retrySearch()
            }
            // Same result code as onSearchApplied, so the caller learns the search was
            // redone; the adapter is recreated before refreshAll so old proposals are not shown.
            30003 -> {
                setResult(30002)
                getResultsAdapter(true).clearProposals()
                flightSearchViewModel.refreshAll()
            }
        }
    }

    private fun clearToolbarScroll(view: View?) {
        // Views whose layout params are not AppBarLayout.LayoutParams are skipped. Setting the
        // flags to 0 pins the view so it no longer scrolls away.
        val params = view?.layoutParams as? AppBarLayout.LayoutParams ?: return
        params.scrollFlags = 0
    }

    private fun enableToolbarScroll(view: View?) {
        val params = view?.layoutParams as? AppBarLayout.LayoutParams ?: return
        // Scroll plus enter-always lets the view scroll off and reappear on any upward scroll.
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
    }

    private fun showBottomBar() {
        findViewById<LinearLayout>(ViewIds.bottomBar)?.animate()?.translationY(0f)
    }

    private fun hideBottomBar() {
        // Translating by the bar's own height moves it fully below its resting place. If resources
        // is null, the translation is 0 and the bar stays put.
        findViewById<LinearLayout>(ViewIds.bottomBar)?.animate()?.translationY(resources?.getDimension(R.dimen.search_results_bottom_action_bar_height)
                ?: 0f)
    }

    /**
     * useToast is true for errors from the attach callback and false for those emitted through
     * searchError.
     */
    private fun updateErrorState(error: SearchError?, useToast: Boolean) {
        // Null proposal data counts as empty, so an error before any results arrive takes the full
        // error path.
        val isProposalsEmpty = flightSearchViewModel.proposalsData.value?.proposals?.isEmpty() ?: true
        showError(
                error,
                useToast,
                isProposalsEmpty,
                findViewById<FlightSearchingErrorView>(ViewIds.flightSearchingErrorView),
                findViewById<FullScreenFlightSearchingErrorView>(ViewIds.fullScreenFlightSearchingErrorView),
                errorActionListener
        )
        applyErrorLayout(isProposalsEmpty, error)
    }

    private fun applyErrorLayout(isProposalsEmpty: Boolean, error: SearchError?) {
        // Both conditions are needed. An error while proposals are on screen leaves scrolling
        // enabled and errorShown false.
        if (isProposalsEmpty && error != null) {
            errorShown = true
            hideBottomBar()
            clearToolbarScroll(findViewById(ViewIds.toolbar))
            clearToolbarScroll(findViewById(ViewIds.searchInfoView))
            // The app bar is expanded without animation, so the pinned toolbar and search info are
            // fully in view.
            findViewById<AppBarLayout>(ViewIds.appBarLayout)?.setExpanded(true, false)
        } else {
            errorShown = false
            enableToolbarScroll(findViewById(ViewIds.toolbar))
            enableToolbarScroll(findViewById(ViewIds.searchInfoView))
        }
    }

    override fun onSearchStarting(searchFormData: SearchFormData) {
        // Only the title text changes here. The rest of the search info is bound by the
        // searchFormData observer.
        findViewById<TextView>(ViewIds.toolbarTitle)?.text = searchFormData.uniquePlaces
    }

}
