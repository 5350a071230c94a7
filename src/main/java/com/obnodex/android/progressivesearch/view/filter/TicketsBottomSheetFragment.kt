/*
 * Shows a proposal's agency list in a bottom sheet inside a dialog fragment, above a dimmed
 * backdrop and next to search-progress and error views. newInstance stores the data in fields, and
 * onActivityCreated reads them back. It wires click and key handlers that drive the
 * BottomSheetBehavior. After the title container's first layout pass, it collapses the sheet from
 * hidden after a 100 ms delay. While the sheet slides, the toolbar fades, the backdrop colour
 * blends and the list shifts by peekHeight. The progress and error callbacks cache their state in
 * fields, update any live views, and updateSearchingView and updateErrorView replay that state
 * once the view exists.
 */
package com.obnodex.android.progressivesearch.view.filter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnodex.android.ViewIds
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.adapter.AgenciesAdapter
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.progressivesearch.view.customviews.SearchErrorView
import com.obnodex.android.progressivesearch.view.customviews.SearchingStateView
import com.obnodex.android.ui.dialog.DialogFragmentBase
import com.obnodex.android.ui.editsearch.TicketDetailsFragment.ViewToggleListener as TicketsCallback
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.SearchInfoView
import com.obnodex.android.utils.Utils
import com.obnodex.core.ToastUtils
import com.app.res.ToolbarBuilder
import kotlin.math.abs

/**
 * Covers the deprecated framework calls used below, such as onActivityCreated and the no-argument
 * Handler constructor.
 */
@Suppress("DEPRECATION")
class TicketsBottomSheetFragment : DialogFragmentBase(),
    SearchingStateView,
    SearchErrorView {

    /**
     * Records which fade ran last, so onSlide starts an animator only when the offset crosses 0.3,
     * not on every slide frame.
     */
    private var overlayVisible: Boolean = false
    /**
     * Both animators are built on first use and then reused, and each targets the toolbar that was
     * found when it was built.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var proposal: Proposal? = null
    private var flightSearchData: FlightSearchData? = null
    private var selectionListener: TicketsCallback? = null
    private var searchFormData: SearchFormData? = null
    /**
     * Cached progress and error state lets show, hide, setError and setSearchResultCount be called
     * before the view exists; onActivityCreated pushes it to the views.
     */
    private var searching: Boolean = false
    private var searchResultCount: Int? = null
    private var error: SearchErrorView.ErrorHolder? = null

    // Measured height of the title container, used to offset the list while sliding
    private var peekHeight: Int? = null

    /**
     * A fixed string, so every instance reports the same tag to DialogFragmentBase.
     */
    override fun getFragmentTag(): String {
        return "TicketsBottomSheetDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so the theme is applied before onCreateView inflates the layout.
        applyTheme()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ps_tickets_bottom_sheet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        clearWindowBackground()
        // All setup below needs a context; without one, no listener or sheet behavior is created.
        context?.let { ctx ->
            setupToolbar(ctx)
            updateSearchingView()
            updateErrorView()
            // Local copies of the mutable fields let the null check smart-cast them to non-null
            // types in the else branch.
            val proposal: Proposal? = this.proposal
            val flightSearchData: FlightSearchData? = this.flightSearchData
            val searchFormData: SearchFormData? = this.searchFormData
            // The fields are set only by newInstance and are not kept in arguments, so an instance
            // created any other way reaches this branch. It shows an error toast and calls
            // dismiss() instead of building the list.
            if (proposal == null || flightSearchData == null || searchFormData == null) {
                ToastUtils.show(ctx, getString(R.string.toast_error_unknown))
                dismiss()
            } else {
                // Tapping the backdrop only hides the sheet; the dismissal happens later in
                // onStateChanged.
                view?.findViewById<RelativeLayout>(ViewIds.rlMain)?.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                        }
                    }
                )
                view?.findViewById<Toolbar>(ViewIds.toolbar)?.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                        }
                    }
                )
                view?.findViewById<SearchInfoView>(ViewIds.searchInfoView)
                    ?.setData(searchFormData)
                view?.findViewById<SearchInfoView>(ViewIds.searchInfoView)
                    ?.setLastDividerVisible(false)
                view?.findViewById<SearchInfoView>(ViewIds.searchInfoView)
                    ?.setPrimaryDividersVisible(false)
                // The title container and the tickets header both switch the sheet between
                // collapsed and expanded.
                view?.findViewById<LinearLayout>(ViewIds.llTitleContainer)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleSheetState()
                        }
                    })
                view?.findViewById<LinearLayout>(ViewIds.llTicketsHeader)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleSheetState()
                        }
                    })
                // toggleSheetState checks for this LinearLayoutManager before it scrolls back to
                // the top.
                view?.findViewById<RecyclerView>(ViewIds.rvTickets)
                    ?.setLayoutManager(LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false))
                // selectionListener may be null and is passed to the adapter unchanged.
                view?.findViewById<RecyclerView>(ViewIds.rvTickets)
                    ?.setAdapter(AgenciesAdapter(proposal, flightSearchData, selectionListener))
                // BottomSheetBehavior.from throws if llTicketsContainer's layout params carry no
                // BottomSheetBehavior, and the !! throws if the view is missing.
                bottomSheetBehavior =
                    BottomSheetBehavior.from(view?.findViewById<RelativeLayout>(ViewIds.llTicketsContainer)!!)
                // The sheet starts hidden so that the delayed collapse later slides it up. The
                // callback is registered after this step, so the initial hidden state does not
                // trigger the dismissing onStateChanged.
                bottomSheetBehavior?.setHideable(true)
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded).
                        // For example, a drag from 0.2 to 0.35 fades the toolbar in once, and a
                        // drag back to 0.25 fades it out once.
                        if (slideOffset > 0.3f) {
                            if (!overlayVisible) {
                                overlayVisible = true
                                fadeInToolbar()
                            }
                        } else if (overlayVisible) {
                            overlayVisible = false
                            fadeOutToolbar()
                        }
                        // abs(slideOffset) is the blend ratio: 0 at collapsed and 1 at fully
                        // hidden or fully expanded. Between hidden and collapsed (negative offset)
                        // black_overlay blends with transparent; above collapsed it blends with
                        // grey_98000000.
                        view?.findViewById<RelativeLayout>(ViewIds.rlMain)?.let { relativeLayout ->
                            relativeLayout.context?.let { context ->
                                view?.findViewById<RelativeLayout>(ViewIds.rlMain)
                                    ?.setBackgroundColor(
                                        Utils.blendColors(
                                            abs(slideOffset),
                                            ContextCompat.getColor(
                                                context,
                                                R.color.black_overlay
                                            ),
                                            ContextCompat.getColor(
                                                context,
                                                if (slideOffset < 0) R.color.transparent
                                                else R.color.grey_98000000
                                            )
                                        )
                                    )
                            }
                        }
                        // Example with peekHeight 120: offset 0 puts the list at y=120, just under
                        // the title; offset 1 moves it to 0; offset -1 moves it to 240. While
                        // peekHeight is still null, before the first layout, the list is not
                        // moved.
                        peekHeight?.let { peekHeight ->
                            view?.findViewById<LinearLayout>(ViewIds.llListAndHeader)
                                ?.setY(peekHeight * (1 - slideOffset))
                        }
                    }

                    // Every way of closing ends here: back key, taps on rlMain or the toolbar, the
                    // navigation icon, and swiping down all pass STATE_HIDDEN. So dismiss() on the
                    // fragment is the single exit point.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Only STATE_HIDDEN matters here; collapsed, expanded, dragging and
                        // settling leave the dialog open.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            this@TicketsBottomSheetFragment.dismiss()
                        }
                    }
                })
                // newInstance makes the dialog non-cancelable, so this listener is the only
                // back-key handling. Back on ACTION_DOWN hides the sheet, other keys on
                // ACTION_DOWN are not consumed, and every non-down event returns true.
                dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(
                        dialog: DialogInterface,
                        keyCode: Int,
                        event: KeyEvent
                    ): Boolean {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            return when (keyCode) {
                                KeyEvent.KEYCODE_BACK -> {
                                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                                    true
                                }
                                else -> false
                            }
                        }
                        return true
                    }
                })
                // Collapsing waits until peekHeight is measured, so the first onSlide frames can
                // already offset the list. The 100 ms post then runs on the looper of the calling
                // thread.
                whenLaidOut({
                    Handler().postDelayed(
                        {
                            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                        },
                        100
                    )
                })
            }
        }
    }

    /**
     * The view is looked up again on every call. The dividers are always set with the top one
     * hidden and the bottom one shown, whatever the searching state.
     */
    private fun updateSearchingView() {
        if (searching) view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
            ?.show()
        else view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)?.hide()
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
            ?.setSearchResultCount(searchResultCount)
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
            ?.setTopDividerVisible(false)
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
            ?.setBottomDividerVisible(true)
    }

    /**
     * Passes the cached error through unchanged, so after hideError the view receives null.
     */
    private fun updateErrorView() {
        view?.findViewById<FlightSearchingErrorView>(ViewIds.flightSearchingErrorView)
            ?.setError(error)
        view?.findViewById<FlightSearchingErrorView>(ViewIds.flightSearchingErrorView)
            ?.setTopDividerVisible(false)
        view?.findViewById<FlightSearchingErrorView>(ViewIds.flightSearchingErrorView)
            ?.setBottomDividerVisible(true)
    }

    // Stores the title height after the first layout pass, then runs the callback once
    private fun whenLaidOut(callback: () -> Unit) {
        // If the view or the title container is absent, no listener is added and the callback
        // never runs, so the sheet stays hidden.
        view?.findViewById<LinearLayout>(ViewIds.llTitleContainer)?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // peekHeight is assigned before the callback, so the collapse started by the
                    // callback already sees it. Removing the listener afterwards means later
                    // layout passes neither re-measure nor collapse again.
                    peekHeight =
                        view?.findViewById<LinearLayout>(ViewIds.llTitleContainer)!!.measuredHeight
                    Utils.removeGlobalLayoutListener(
                        view?.findViewById<LinearLayout>(ViewIds.llTitleContainer),
                        this
                    )
                    callback.invoke()
                }
            })
    }

    private fun toggleSheetState() {
        // Any other state, such as dragging, settling or hidden, is ignored, so taps during an
        // animation do nothing.
        if (bottomSheetBehavior?.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        } else if (bottomSheetBehavior?.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
            // Collapsing from expanded also scrolls the list to the top, but only when the layout
            // manager is a LinearLayoutManager whose first visible item is above zero.
            if (view?.findViewById<RecyclerView>(ViewIds.rvTickets)?.getLayoutManager() is LinearLayoutManager) {
                if ((view?.findViewById<RecyclerView>(ViewIds.rvTickets)?.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition() > 0) {
                    view?.findViewById<RecyclerView>(ViewIds.rvTickets)
                        ?.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * The navigation icon closes the sheet the same way the backdrop and toolbar taps do.
     */
    private fun setupToolbar(context: Context) {
        view?.findViewById<Toolbar>(ViewIds.toolbar)?.let { toolbar ->
            ToolbarBuilder.attachToolbar(context, toolbar)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
            })
        }
    }

    /**
     * Fades the toolbar alpha from 1 to 0 over 200 ms. Each call restarts the same animator from
     * 1, even if the toolbar is already partly faded.
     */
    private fun fadeOutToolbar() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(
                view?.findViewById<Toolbar>(ViewIds.toolbar),
                View.ALPHA,
                1.0f,
                0.0f
            )
            hideAnimator?.setDuration(200)
        }
        hideAnimator?.start()
    }

    /**
     * The reverse of fadeOutToolbar: alpha goes from 0 to 1 over 200 ms, and the animator is
     * reused on later calls.
     */
    private fun fadeInToolbar() {
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(
                view?.findViewById<Toolbar>(ViewIds.toolbar),
                View.ALPHA,
                0.0f,
                1.0f
            )
            showAnimator?.setDuration(200)
        }
        showAnimator?.start()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not only when the view is first created.
        applyStatusBarStyle()
    }

    /**
     * A transparent window lets the backdrop colour set on rlMain in onSlide be the only visible
     * dimming.
     */
    private fun clearWindowBackground() {
        val window: Window? = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * Replaces the adapter with a new AgenciesAdapter built from the stored fields. It does
     * nothing while any field is null or the view is absent, and searchFormData is checked here
     * even though the adapter never receives it.
     */
    fun refreshAdapter() {
        val proposal: Proposal? = this.proposal
        val flightSearchData: FlightSearchData? = this.flightSearchData
        val searchFormData: SearchFormData? = this.searchFormData
        if (proposal != null && flightSearchData != null && searchFormData != null) {
            view?.findViewById<RecyclerView>(ViewIds.rvTickets)
                ?.setAdapter(AgenciesAdapter(proposal, flightSearchData, selectionListener))
        }
    }

    /**
     * Stores the error first, so a call made before onActivityCreated still reaches the error view
     * when updateErrorView runs there.
     */
    override fun setError(error: SearchErrorView.ErrorHolder?) {
        this.error = error
        updateErrorView()
    }

    override fun hideError() {
        this.error = null
        updateErrorView()
    }

    /**
     * Updates only the count, without going through updateSearchingView, so visibility and
     * dividers stay as they are.
     */
    fun setSearchResultCount(count: Int?) {
        this.searchResultCount = count
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)
            ?.setSearchResultCount(count)
    }

    /**
     * Controls the progress indicator through SearchingStateView, not the dialog; DialogFragment's
     * own show methods take a FragmentManager.
     */
    override fun show() {
        this.searching = true
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)?.show()
    }

    override fun hide() {
        this.searching = false
        view?.findViewById<FlightSearchingView>(ViewIds.flightSearchingView)?.hide()
    }

    companion object {
        /**
         * Sets isCancelable to false, so back presses and outside touches cannot cancel the dialog
         * directly. Closing always goes through hiding the sheet.
         */
        fun newInstance(
            proposal: Proposal,
            flightSearchData: FlightSearchData,
            selectionListener: TicketsCallback?,
            searchFormData: SearchFormData,
            searchResultCount: Int?,
            searching: Boolean,
            error: SearchErrorView.ErrorHolder?
        ): TicketsBottomSheetFragment {
            val fragment = TicketsBottomSheetFragment()
            fragment.proposal = proposal
            fragment.flightSearchData = flightSearchData
            fragment.selectionListener = selectionListener
            fragment.searchFormData = searchFormData
            fragment.isCancelable = false
            fragment.searching = searching
            fragment.searchResultCount = searchResultCount
            fragment.error = error
            return fragment
        }
    }
}
