/*
 * Shows saved flight searches in a list and lets the user reopen, remove or clear them.
 * HistoryViewModel is loaded once the activity exists. It exposes items, loading, error and delete
 * state as LiveData, and observeData wires each one to the adapter, the swipe-refresh spinner, the
 * no-data panel and the delete-all menu item. Opening an entry first stores the list's scroll
 * position in the view model so it can be restored later. It then starts a search, either through
 * FlightResultsActivity or through the parent fragment's searching screen, depending on remote
 * config.
 */
package com.obnodex.android.history.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.res.ToolbarBuilder
import com.obnodex.android.MainActivity
import com.obnodex.android.R
import com.obnodex.android.history.adapter.TripHistoryAdapter
import com.obnodex.android.history.viewmodel.HistoryViewModel
import com.obnodex.android.progressivesearch.model.FlightSearchManager
import com.obnodex.android.progressivesearch.view.FlightResultsActivity
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.ui.editsearch.CyvatixFragment
import com.obnodex.android.ui.editsearch.BaseFragment
import com.obnodex.android.ui.editsearch.SearchingFragment
import com.obnodex.android.ui.view.GenericInfoView
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.ProposalSorter
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

class HistoryFragment : BaseFragment() {

    /**
     * Set in setupToolbar and null until then, which is why every observer touches it through
     * ?.let.
     */
    private var deleteAllItem: MenuItem? = null

    companion object {
        fun create(): HistoryFragment {
            return HistoryFragment()
        }
    }

    /**
     * Scoped to this fragment, so page and pageSize written in startSearchFor are still there when
     * the list is rebuilt.
     */
    private val historyViewModel: HistoryViewModel by lazy {
        ViewModelProviders.of(this).get(HistoryViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        historyViewModel.load()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun observeData(savedInstanceState: Bundle?) {
        super.observeData(savedInstanceState)

        // Each observe call gets a new lambda, so old observers are removed first; otherwise a
        // repeated observeData would stack handlers and run each update twice.
        historyViewModel.historyItems.removeObservers(this)
        historyViewModel.historyItems.observe(this, Observer { historyItems ->
            if (!historyItems.isNullOrEmpty()) {
                updateNoDataView(false)
                deleteAllItem?.let {
                    it.isVisible = true
                }
                // The adapter is built only on the first non-empty emission; later emissions go to
                // updateHistories. After building, the list scrolls to getPreviousPage() using
                // pageSize as the pixel offset, which restores the spot saved before a search was
                // launched.
                if (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter == null) {

                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                        layoutManager = LinearLayoutManager(this@HistoryFragment.context, RecyclerView.VERTICAL, false)
                    }
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator = DefaultItemAnimator()

                    // Worked example: a 1080 px wide screen gives an image width of 702, and a 200
                    // px history_item_image_height gives 130.
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                        // item images are sized to 65% of the screen width and of the default image height
                        adapter = TripHistoryAdapter(
                            historyItems,
                            object : TripHistoryAdapter.HistoryListener {
                                override fun onRemove(historyItem: HistoryItem) {
                                    historyViewModel.deleteHistory(historyItem)
                                }

                                override fun onOpen(historyItem: HistoryItem) {
                                    startSearchFor(historyItem)
                                }
                            },
                            (Utils.getScreenWidth(activity) * 0.65).toInt(),
                            (this@HistoryFragment.resources.getDimension(R.dimen.history_item_image_height) * 0.65).toInt()
                        )
                    }

                    (view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as LinearLayoutManager).
                    scrollToPositionWithOffset(historyViewModel.getPreviousPage(), historyViewModel.pageSize)
                } else {
                    (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TripHistoryAdapter)
                        .updateHistories(historyItems)
                }
            } else {
                // A null list takes this branch as well as an empty one.
                updateNoDataView(true)
                deleteAllItem?.let {
                    it.isVisible = false
                }

                // The adapter may not exist yet if the first emission is already empty, so it is
                // only cleared when present.
                if(view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null) {
                    (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TripHistoryAdapter).clearHistories()
                }
            }
        })

        historyViewModel.loadingState.removeObservers(this)
        // A null value counts as not refreshing.
        historyViewModel.loadingState.observe(this, Observer { isRefreshing ->
            if (isRefreshing == true) {
                // The no-data panel is cleared while loading so it does not sit over the spinner.
                updateNoDataView(false)
            }
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = (isRefreshing == true)
        })

        historyViewModel.errorEvent.removeObservers(this)
        // Errors appear as a toast only when entries are already shown. With an empty list, the
        // same error text is shown by updateNoDataView instead.
        historyViewModel.errorEvent.observe(this, Observer {
            historyViewModel.historyItems.value?.let { historyItems ->
                if (!historyItems.isNullOrEmpty() && it != null) {
                    context?.let { context1 -> ToastUtils.show(context1, it) }
                }
            }
        })

        historyViewModel.deleteState.removeObservers(this)
        // True means a delete is running: delete-all is hidden and the spinner shown. Any other
        // value, null included, restores both.
        historyViewModel.deleteState.observe(this, Observer {

            if (it == true) {
                deleteAllItem?.let {
                    it.isVisible = false
                }
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = true
            } else {
                deleteAllItem?.let {
                    it.isVisible = true
                }
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            }
        })

        // Pull-to-refresh clears the no-data panel and then reloads through reloadAfterDelete.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener {
            updateNoDataView(false)
            historyViewModel.reloadAfterDelete()
        }
    }

    /**
     * The panel variant is chosen by comparing the current error text with history_empty_text. An
     * exact match shows the empty-history panel with a new-search button. Any other text, null
     * included, shows the no-internet panel with retry. Passing false clears the panel.
     */
    private fun updateNoDataView(noData: Boolean) {
        if (noData) {
            if (getString(R.string.history_empty_text) == historyViewModel.errorEvent.value) {
                view?.findViewById<GenericInfoView>(R.id.rlNoData)?.showNotFound(
                    historyViewModel.errorEvent.value,
                    getString(R.string.start_a_new_search),
                    object : GenericInfoView.OnButtonClickListener {
                        override fun onClick() {
                            Analytics.getInstance().logSelectContentButton("flight_history_start_a_new_search")
                            activity?.let { startActivity(MainActivity.createIntent(it)) }
                        }
                    })
            } else {
                view?.findViewById<GenericInfoView>(R.id.rlNoData)?.showNoInternet(
                    historyViewModel.errorEvent.value,
                    getString(R.string.retry),
                    object : GenericInfoView.OnButtonClickListener {
                        override fun onClick() {
                            // Retry clears the panel before reloading, so the spinner from
                            // loadingState is not hidden behind it.
                            updateNoDataView(false)
                            historyViewModel.reloadAfterDelete()
                            Analytics.getInstance().logSelectContentButton("flight_history_retry")
                        }
                    })
            }
        } else {
            view?.findViewById<GenericInfoView>(R.id.rlNoData)?.clear()
        }
    }

    private fun setupToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            // Navigation taps run the host activity's back handling.
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            setTitle(R.string.history)
            inflateMenu(R.menu.history_menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    // clearAll runs only on the positive button; cancel just dismisses the dialog.
                    R.id.delete_all -> {
                        //prompt confirmation message


                        this@HistoryFragment.context?.let { it1 ->
                            AlertDialog.Builder(it1)
                                .setMessage(getString(R.string.history_delete_all_confirmation))
                                .setPositiveButton(getString(R.string.history_yes)) { _, _ ->
                                    //start delete all operation
                                    historyViewModel.clearAll()
                                }
                                .setNegativeButton(getString(R.string.history_cancel), null)
                                .create()
                                .show()
                        }

                        // Returning true marks the click as handled; other item ids fall through
                        // as unhandled.
                        true
                    }
                    else -> false
                }
            }
        }

        // This has to come after inflateMenu, because before inflation the menu has no delete_all
        // item and findItem gives null.
        deleteAllItem = view?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.delete_all)

        context?.let { context -> ToolbarBuilder.applyTopPadding(context, view?.findViewById<Toolbar>(R.id.toolbar)!!) }
    }

    /**
     * Returns early when offline, before any scroll state is saved. Otherwise it stores the first
     * visible position as page, and the first child's top minus the list's top padding as
     * pageSize. Example: a child at top -30 with padding 0 stores -30, so the partly scrolled-off
     * row comes back at the same offset.
     */
    private fun startSearchFor(historyItem: HistoryItem) {
        context?.let { context ->
            if (!Utils.isOnline(activity)) {
                ToastUtils.show(context, getString(R.string.no_internet_connection_available))
                // let is inline, so this return leaves startSearchFor itself and not just the
                // lambda.
                return
            }

            // remember the scroll position to restore it when coming back
            ((view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as LinearLayoutManager?)?.apply {
                historyViewModel.page = findFirstVisibleItemPosition()
            })

            view?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0)?.let {
                historyViewModel.pageSize = it.top - (view?.findViewById<RecyclerView>(R.id.recyclerView)?.paddingTop ?: 0)
            }

            //launch searching
            if (AppRemoteConfig.isProgressiveSearchEnabled()) {
                // The search manager is given the saved form data and the sorter is reset before
                // the results activity starts.
                FlightSearchManager.prepare(historyItem.searchFormData)

                ProposalSorter.reset()
                startActivity(Intent(activity, FlightResultsActivity::class.java))
            } else {
                // This branch assumes the fragment is a child of CyvatixFragment; the
                // parentFragment cast throws otherwise.
                startSearch(
                        historyItem.searchFormData.searchParams
                )

                (parentFragment as CyvatixFragment).setSearchFormData(historyItem.searchFormData)

                // In this branch the search is started with the saved params and the parent
                // receives the same form data before SearchingFragment is shown.
                showFragment(SearchingFragment.newInstance(), true)
            }


            // Logged on both search paths, but not when the device is offline.
            Analytics.getInstance().logEvent("start_flight_history_search")
        }
    }

    override fun onMessage(message: String?) {
    }

    /**
     * Logs the screen view on every resume, including returns from a search.
     */
    override fun onResume() {
        super.onResume()
        Analytics.getInstance().logEvent("show_flight_history_screen")
        Analytics.getInstance().setCurrentScreen(
            activity,
            "flight_history_screen",
            javaClass.getSimpleName()
        )
    }
}
