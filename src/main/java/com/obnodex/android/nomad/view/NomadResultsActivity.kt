/*
 * Shows the results of a nomad search and lets the user sort, filter, retry and open an item.
 * onCreate builds the views, wires LiveData observers on NomadResultsViewModel, then asks the view
 * model to refresh the search. The observers send form data to the header views and the adapter,
 * show or hide the searching indicators, forward progress codes, hand the response to the adapter,
 * and show or clear a full-screen error while pinning or releasing the app bar. The RecyclerView's
 * adapter is created on first use by getResultsAdapter and found again on later calls. Sort
 * choices go straight to the view model, while an applied filter also clears the error view and
 * reruns the search.
 */
package com.obnodex.android.nomad.view

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.adapter.NomadResultsAdapter
import com.obnodex.android.nomad.model.SearchConfigHolder
import com.obnodex.android.nomad.model.SearchError2
import com.obnodex.android.nomad.model.SearchManager
import com.obnodex.android.nomad.model.SearchState
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.NomadFilterData
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import com.obnodex.android.nomad.view.customviews.FullScreenNomadSearchingErrorView
import com.obnodex.android.nomad.view.customviews.NomadResultsShuffleInfoView
import com.obnodex.android.nomad.view.customviews.NomadResultsTitleView
import com.obnodex.android.nomad.view.customviews.NomadSearchInfoView
import com.obnodex.android.nomad.view.customviews.NomadSubtitleItemView
import com.obnodex.android.nomad.viewmodel.BaseSearchViewModel
import com.obnodex.android.nomad.viewmodel.NomadResultsViewModel
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingProgressView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.ui.view.GenericInfoView
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.app.res.ToolbarBuilder

class NomadResultsActivity : BaseActivity() {

    /**
     * Created lazily on first access through ViewModelProviders, so it is scoped to this activity
     * and reused across configuration changes.
     */
    private val nomadResultsViewModel: NomadResultsViewModel by lazy {
        ViewModelProviders.of(this).get(NomadResultsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nomad_results)
        // Views are set up first so the observers and the refresh below can find them by id.
        setupViews()
        observeViewModel()
        refreshResults()
        trackScreenView()
    }

    private fun trackScreenView() {
        // Logs a screen-shown event and registers the screen name with this activity's simple
        // class name.
        Analytics.getInstance().logEvent("show_nomad_results_screen")
        Analytics.getInstance().setCurrentScreen(this, "nomad_results_screen", javaClass.simpleName)
    }

    private fun refreshResults() {
        nomadResultsViewModel.refreshSearch()
    }

    private fun observeViewModel() {
        // Only FORM_DATA_NOT_FOUND closes the activity here; every other error is ignored by this
        // listener and is handled by the searchError observer below.
        nomadResultsViewModel.init(object : BaseSearchViewModel.ErrorListener {
            override fun onError(nomadSearchError: SearchError2) {
                if (nomadSearchError == SearchError2.FORM_DATA_NOT_FOUND) {
                    finish()
                }
            }
        })
        nomadResultsViewModel.searchFormData.observe(this, object : Observer<NomadSearchFormData> {
            override fun onChanged(localData: NomadSearchFormData?) {
                // A null value is ignored, so the header views and the adapter keep what they last
                // showed.
                if (null == localData) {
                    return
                }
                updateResultsTitle(localData)
                updateSubtitle(localData)
                updateSearchInfo(localData)
                getResultsAdapter().setSearchForm(localData)
            }
        })
        nomadResultsViewModel.status.observe(this, object : Observer<SearchState> {
            override fun onChanged(localStatus: SearchState?) {
                // Any state other than SEARCHING, null included, counts as not searching and hides
                // both indicators.
                val searching = localStatus === SearchState.SEARCHING
                if (searching) {
                    val view = findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
                    view?.show()
                    val progressView = findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView)
                    progressView?.show()
                } else {
                    val view = findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
                    view?.hide()
                    val progressView = findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView)
                    progressView?.hide()
                }
                // The searching flag also controls the shuffle info bar: it is visible while
                // searching and the list's top padding is dropped to zero.
                updateResultsPadding(searching)
                getResultsAdapter().setLoading(searching)
                // Each status change, both start and end of a search, jumps the list back to its
                // first row.
                scrollToTop()
            }
        })
        nomadResultsViewModel.statusCode.observe(this, object : Observer<Int?> {
            override fun onChanged(localStatusCode: Int?) {
                // Null codes are skipped; any other value is passed to the progress view
                // unchanged.
                localStatusCode?.let {
                    val progressView = findViewById<FlightSearchingProgressView>(ViewIds.flightSearchingProgressView)
                    progressView?.setProgress(it)
                }
            }
        })
        nomadResultsViewModel.searchResponse.observe(this, object : Observer<NomadSearchResponse?> {
            override fun onChanged(response: NomadSearchResponse?) {
                // The response is passed through as is, null included, so the adapter must handle
                // a missing response.
                getResultsAdapter().setSearchResponse(response)
            }
        })
        nomadResultsViewModel.searchError.observe(this, object : Observer<SearchError2?> {
            override fun onChanged(localSearchError: SearchError2?) {
                if (null != localSearchError) {
                    // null when the error view is missing, so it falls through to the reset below
                    val showing : Unit? = when (localSearchError) {
                        // No data found offers only a close button, and pressing it finishes the
                        // activity.
                        SearchError2.NO_DATA_FOUND -> {
                            findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.showInfo(
                                getString(R.string.ticket_search_no_data_found),
                                getString(R.string.close),
                                false,
                                object : GenericInfoView.OnButtonClickListener {
                                    override fun onClick() {
                                        finish()
                                    }
                                }
                            )
                        }
                        // Network and server errors both retry through resetResults, which clears
                        // this view and refreshes the search; only the network case passes true.
                        SearchError2.NETWORK_ERROR -> {
                            findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.showInfo(
                                getString(R.string.please_connect_to_internet_and_retry),
                                getString(R.string.retry),
                                true,
                                object : GenericInfoView.OnButtonClickListener {
                                    override fun onClick() {
                                        resetResults()
                                    }
                                }
                            )
                        }
                        SearchError2.SERVER_ERROR -> {
                            findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.showInfo(
                                getString(R.string.ticket_search_failed),
                                getString(R.string.retry),
                                false,
                                object : GenericInfoView.OnButtonClickListener {
                                    override fun onClick() {
                                        resetResults()
                                    }
                                }
                            )
                        }
                        // The close button finishes the activity; the error listener set in init
                        // also calls finish for this error.
                        SearchError2.FORM_DATA_NOT_FOUND -> {
                            findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.showInfo(
                                getString(R.string.toast_error_unknown),
                                getString(R.string.close),
                                false,
                                object : GenericInfoView.OnButtonClickListener {
                                    override fun onClick() {
                                        finish()
                                    }
                                }
                            )
                        }
                    }

                    // When the error view is shown, the app bar is pinned open and the method
                    // returns before initView can reset the view.
                    if (showing != null) {
                        updateAppBar(localSearchError)
                        return
                    }
                }
                // Reached when the error is null or the error view is absent; initView resets the
                // view, and updateAppBar restores scrolling for null or pins the bar for an error.
                findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.initView()
                updateAppBar(localSearchError)
            }
        })
        nomadResultsViewModel.filterData.observe(this, object : Observer<NomadFilterData?> {
            override fun onChanged(currentFilter: NomadFilterData?) {
                // The dotted icon is used only when a filter exists and reports that it is
                // applied; null or an unapplied filter shows the plain icon.
                if (null != currentFilter && currentFilter.isFilterApplied()) {
                    setFilterIcon(R.drawable.ic_filter_dot)
                } else {
                    setFilterIcon(R.drawable.ic_filter)
                }
            }
        })
    }

    private fun updateResultsPadding(showShuffle : Boolean) {
        // Top padding is the half item margin when not searching and zero while searching. For
        // example, a half margin of 8 px gives top padding 8 when idle and 0 while the shuffle bar
        // is visible.
        val shuffleBarHeight = if (!showShuffle) resources?.getDimension(R.dimen.search_results_item_margin_half)?.toInt() ?: 0 else 0
        findViewById<NomadResultsShuffleInfoView>(ViewIds.cvShuffleInfo)?.visibility = if (showShuffle) View.VISIBLE else View.GONE
        // Only the top padding changes; left, right and bottom are read back from the current
        // values, so the bottom space added in setupRecyclerView for the bottom bar is kept.
        findViewById<RecyclerView>(ViewIds.rvResults)?.let {
            it.setPadding(
                findViewById<RecyclerView>(ViewIds.rvResults).paddingLeft,
                shuffleBarHeight,
                findViewById<RecyclerView>(ViewIds.rvResults).paddingRight,
                findViewById<RecyclerView>(ViewIds.rvResults).paddingBottom
            )
        }
    }

    private fun scrollToTop() {
        findViewById<RecyclerView>(ViewIds.rvResults)?.let {
            it.layoutManager?.scrollToPosition(0)
        }
    }

    private fun updateSearchInfo(localData: NomadSearchFormData) {
        findViewById<NomadSearchInfoView>(ViewIds.searchInfoView)?.setData(localData)
    }

    /**
     * Used by the retry buttons and after a filter is applied: clears the error view first, then
     * asks the view model for a new search.
     */
    private fun resetResults() {
        findViewById<FullScreenNomadSearchingErrorView>(ViewIds.fullScreenErrorView)?.initView()
        refreshResults()
    }

    /**
     * The toolbar becomes the action bar with a transparent background, a back arrow and no title
     * text.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar)?.setBackgroundResource(android.R.color.transparent)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Synchronized on the activity. It returns the adapter already attached to the RecyclerView,
     * or builds one, attaches it and returns it. If the RecyclerView is not found, every call
     * builds a new adapter that is not kept.
     */
    @Synchronized
    private fun getResultsAdapter() : NomadResultsAdapter {
        val adapter = findViewById<RecyclerView>(ViewIds.rvResults)?.adapter
        if (adapter is NomadResultsAdapter) {
            return adapter
        }
        return NomadResultsAdapter(object : NomadResultsAdapter.OnResultItemClickListener {
            override fun onResultItemClick(item: NomadItemData) {
                // The item and the current currency are stored in SearchManager before the details
                // screen starts.
                SearchManager.setItem(item, nomadResultsViewModel.getCurrency())
                // The request code is not checked in onActivityResult; any result leads to the
                // same form data check.
                startActivityForResult(Intent(this@NomadResultsActivity, NomadTicketDetailsActivity::class.java), 20012)
                Analytics.getInstance().logSelectContentButton("nomad_results_item_clicked")
                nomadResultsViewModel.trackItemSelected(item)
            }
        }).also {
            findViewById<RecyclerView>(ViewIds.rvResults)?.adapter = it
        }
    }

    private fun updateSubtitle(localData: NomadSearchFormData) {
        findViewById<NomadSubtitleItemView>(ViewIds.vSubtitle)?.let {
            // The subtitle is the passenger count label built from the form data; the second
            // argument is always null here.
            it.setSubtitle(TripFormatter.passengerCountLabel(this, localData.passengers), null)
        }
    }

    private fun updateResultsTitle(localData: NomadSearchFormData) {
        findViewById<NomadResultsTitleView>(ViewIds.vResultsTitleView)?.setData(localData)
    }

    /**
     * Order: status bar inset, toolbar, list layout and padding, bottom bar buttons, then the
     * result count is cleared.
     */
    private fun setupViews() {
        setupStatusBar()
        setupToolbar()
        setupRecyclerView()
        setupBottomBar()
        resetFlightCount()
    }

    private fun resetFlightCount() {
        // Passing null clears any result count left on the searching view.
        findViewById<FlightSearchingView>(ViewIds.flightSearchingView)?.setSearchResultCount(null)
    }

    private fun setupStatusBar() {
        findViewById<View>(ViewIds.statusBarBg)?.let {
            // The value passed to the callback becomes the status bar background's height in
            // pixels, truncated to an Int.
            ToolbarBuilder.applyTopInset(this, it) { value ->
                findViewById<View>(ViewIds.statusBarBg)?.layoutParams?.height = value.toInt()
            }
        }
    }

    private fun setupBottomBar() {
        findViewById<LinearLayout>(ViewIds.bottomBar)?.let {
            // 16 dp is converted to pixels for the elevation, so the bar draws above the list.
            ViewCompat.setElevation(it, Utils.dpToPx(this, 16.0f).toFloat())
        }
        setupSortButton()
        setupFilterButton()
    }

    /**
     * Sets the sort icon on the label and makes the whole sort area open the sort dialog. The
     * returned drawable is the icon just set.
     */
    private fun setupSortButton() : Drawable? {
        val sortIcon = AppCompatResources.getDrawable(this, R.drawable.ic_sort)
        findViewById<TextView>(ViewIds.tvSort)?.setCompoundDrawablesWithIntrinsicBounds(sortIcon, null, null, null)
        findViewById<FrameLayout>(ViewIds.sort)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSortDialog()
            }
        })
        return sortIcon
    }

    private fun showSortDialog() {
        // The dialog offers three options in this order: best, cheapest, fastest.
        val sortOptions = ArrayList<SortingDialogFragment.SortOption>()
        sortOptions.add(SortingDialogFragment.SortOption.BEST)
        sortOptions.add(SortingDialogFragment.SortOption.CHEAPEST)
        sortOptions.add(SortingDialogFragment.SortOption.FASTEST)

        val dialog = SortingDialogFragment.newInstance(SearchConfigHolder.config, sortOptions, object : SortingDialogFragment.SortOptionListener {
            override fun onSortOptionSelected(sortOption: SortingDialogFragment.SortOption) {
                // Only the view model is told; unlike a filter change, no resetResults is called
                // here.
                nomadResultsViewModel.setSortOption(sortOption)
            }
        })
        dialog.show(supportFragmentManager, "SortDialogFragment")

        Analytics.getInstance().logSelectContentButton("nomad_results_sort_click")
    }

    private fun setupFilterButton() {
        // Starts with the plain icon; the filterData observer switches to the dotted icon once a
        // filter is applied.
        setFilterIcon(R.drawable.ic_filter)
        findViewById<FrameLayout>(ViewIds.filters)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFilterDialog()
            }
        })
    }

    private fun setFilterIcon(iconId: Int) {
        val filterIcon = AppCompatResources.getDrawable(this, iconId)
        findViewById<TextView>(ViewIds.tvFilters)?.setCompoundDrawablesWithIntrinsicBounds(filterIcon, null, null, null)
    }

    private fun showFilterDialog() {
        // With no filter data no dialog opens, but the click is still logged below.
        val filterData = nomadResultsViewModel.getFilter()
        if (null != filterData) {
            val filterDialog = FilterDialogFragment.create(filterData, object : FilterDialogFragment.FilterListener {
                override fun onFilterApplied(data: NomadFilterData) {
                    // The filter is stored before resetResults, so the refreshed search uses it.
                    nomadResultsViewModel.setFilter(data)
                    resetResults()
                }
            })
            filterDialog.show(supportFragmentManager, "FilterDialogFragment")
        }

        Analytics.getInstance().logSelectContentButton("nomad_results_filter_click")
    }

    private fun setupRecyclerView() {
        // A vertical, non-reversed list.
        findViewById<RecyclerView>(ViewIds.rvResults)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvResults)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                when {
                    // The bottom bar slides away while the user drags and returns when scrolling
                    // stops; the settling state leaves it as it is.
                    state == RecyclerView.SCROLL_STATE_IDLE -> showBottomBar()
                    state == RecyclerView.SCROLL_STATE_DRAGGING -> hideBottomBar()
                }
            }
        })
        val recyclerViewMargin = resources?.getDimension(R.dimen.search_results_item_margin_half)?.toInt() ?: 0
        val margin = resources?.getDimension(R.dimen.search_results_bottom_action_bar_height)?.toInt() ?: 0
        // Bottom padding is the half margin plus the bottom bar height, so the last item can
        // scroll clear of the bar. For example, 8 px plus 56 px gives 64 px at the bottom and 8 px
        // at the top.
        findViewById<RecyclerView>(ViewIds.rvResults)?.setPadding(0, recyclerViewMargin, 0, recyclerViewMargin + margin)
    }

    private fun showBottomBar() {
        findViewById<LinearLayout>(ViewIds.bottomBar)?.animate()?.translationY(0.0f)
    }

    private fun hideBottomBar() {
        // Moves the bar down by its own height, off screen; if resources were null the offset
        // would be 0 and the bar would stay.
        findViewById<LinearLayout>(ViewIds.bottomBar)?.animate()?.translationY(resources?.getDimension(R.dimen.search_results_bottom_action_bar_height) ?: 0.0f)
    }

    /**
     * With an error, the toolbar and search info stop scrolling and the app bar is expanded
     * without animation, so both stay visible above the error. Without one they scroll away and
     * reappear on any downward scroll.
     */
    private fun updateAppBar(error: SearchError2?) {
        if (error != null) {
            clearScrollFlags(findViewById<Toolbar>(ViewIds.toolbar))
            clearScrollFlags(findViewById<NomadSearchInfoView>(ViewIds.searchInfoView))
            findViewById<AppBarLayout>(ViewIds.appBarLayout)?.setExpanded(true, false)
        } else {
            setScrollFlags(findViewById<Toolbar>(ViewIds.toolbar))
            setScrollFlags(findViewById<NomadSearchInfoView>(ViewIds.searchInfoView))
        }
    }

    private fun clearScrollFlags(view: View?) {
        // Acts only when the view sits directly in an AppBarLayout; other views, or null, are left
        // untouched.
        if (view?.layoutParams is AppBarLayout.LayoutParams) {
            (view.layoutParams as AppBarLayout.LayoutParams?)?.scrollFlags = 0
        }
    }

    private fun setScrollFlags(view: View?) {
        if (view?.layoutParams is AppBarLayout.LayoutParams) {
            (view?.layoutParams as AppBarLayout.LayoutParams?)?.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }
    }

    /**
     * Any returning activity triggers this check; if the shared form data has been cleared, this
     * screen closes as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == SearchManager.formData) {
            finish()
        }
    }

    /**
     * Up navigation acts like Back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
