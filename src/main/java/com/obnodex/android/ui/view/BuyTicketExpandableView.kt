/*
 * Shows the best ticket price, its agency and a buy action, plus access to other agencies' offers,
 * in one of two layouts picked once from remote config. In compact mode the other offers sit in an
 * in-layout bottom sheet with zero peek height. The arrow, the header or a tap on the view toggles
 * it, and its slide offset drives fade, rotation and text motion. In full-screen mode it shows one
 * deal, or a summary whose taps open a dialog fragment. Callers bind a ProposalManager or a
 * Proposal, and companion functions bind views passed in. Search state goes to embedded views in
 * compact mode; in full-screen mode it is stored and forwarded to the proposal dialog.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.adapter.OtherPricesAdapter
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.progressivesearch.view.customviews.SearchErrorView
import com.obnodex.android.progressivesearch.view.customviews.SearchingStateView
import com.obnodex.android.progressivesearch.view.filter.TicketsBottomSheetFragment
import com.obnodex.android.ui.adapters.OtherPricesAdapter as AgencyAdapter
import com.obnodex.android.ui.editsearch.TicketDetailsFragment
import com.obnodex.android.ui.editsearch.TicketsDialogFragment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import com.obnodex.android.managers.ProposalManager
import com.app.res.ToolbarBuilder
import ru.cyvatix.core.search.`object`.GateData

/**
 * Implements the searching-state and error interfaces so search progress can be routed to this
 * view; every override branches on fullScreenMode.
 */
class BuyTicketExpandableView : RelativeLayout, SearchingStateView, SearchErrorView {

    /**
     * Set only by the compact-mode sheet setup when there is more than one agency; while null,
     * toggleBottomSheet and collapseIfExpanded do nothing.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Assigned only when the proposal path opens its dialog; the manager path's dialog is never
     * stored here, so search-state updates reach only the proposal dialog.
     */
    private var dialogFragment: TicketsBottomSheetFragment? = null
    /**
     * Read from remote config once per instance. Property initializers run before the secondary
     * constructor bodies, so initLayout already sees it, and every later branch must agree with
     * the layout inflated from it.
     */
    private val fullScreenMode = AppRemoteConfig.isFullScreenExpandableViewEnabled()
    /**
     * This flag, the count and the error below are kept in full-screen mode only, so a dialog
     * opened mid-search starts from the current search state.
     */
    private var searchInProgress: Boolean = false
    private var searchResultCount: Int? = null
    private var error: SearchErrorView.ErrorHolder? = null

    constructor(context: Context) : super(context) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context)
    }

    /**
     * Receives the pixel height of the collapsed content, measured once after the next layout pass
     * by applyInset.
     */
    interface OnCollapsedHeightListener {
        fun onCollapsedHeightCalculated(height: Int)
    }

    /**
     * Lets the companion binders, which hold no instance, route an expand-arrow tap back to this
     * view's bottom-sheet toggle.
     */
    interface OnArrowClickListener {
        fun onArrowClick()
    }

    /**
     * The chosen layout is attached as children of this view, so later findViewById calls search
     * it; ids absent from that layout resolve to null.
     */
    private fun initLayout(context: Context) {
        if (fullScreenMode) {
            LayoutInflater.from(context).inflate(R.layout.view_buy_ticket_full_expandable_bottom, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_buy_ticket_expandable, this, true)
        }
    }

    /**
     * Binds data from ProposalManager
     */
    fun bind(
            manager: ProposalManager,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            fragmentManager: FragmentManager,
            searchFormData: SearchFormData,
            heightListener: OnCollapsedHeightListener?
    ) {
        // Full-screen mode gets no in-view bottom sheet; the companion binder itself chooses
        // between the single-deal and deals-summary containers.
        if (fullScreenMode) {
            helper.bindFullScreen(manager, fragmentManager, findViewById(ViewIds.dealContainer), findViewById(ViewIds.dealsContainer),
                    findViewById(ViewIds.tvDealPrice), findViewById(ViewIds.tvDealAgency), findViewById(ViewIds.btCheckDeal),
                    findViewById(ViewIds.tvAgencyAndPrice), findViewById(ViewIds.btCheckDeals), buyListener, searchFormData, heightListener)
        } else {
            // The arrow listener is an anonymous object so the companion can trigger this
            // instance's toggle and log the arrow click.
            helper.bindCompact(findViewById(ViewIds.tvPrice), findViewById(ViewIds.tvAgency), findViewById(ViewIds.btBuy),
                    findViewById(ViewIds.btExpand), manager, buyListener, object : OnArrowClickListener {
                override fun onArrowClick() {
                    toggleBottomSheet()
                    Analytics.getInstance().logSelectContentButton("buy_up_arrow_click")
                }
            })
            // Runs after the compact binder so the sheet, header and reported collapsed height
            // match the current agency list.
            setupAgencies(manager, buyListener, heightListener)
        }
        // Analytics
        helper.logExpandableView(fullScreenMode, "full_screen_expandable_view", "expandable_view")
    }

    /**
     * Binds data from Proposal
     */
    fun bindProposal(
            proposal: Proposal,
            searchData: FlightSearchData,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            fragmentManager: FragmentManager,
            searchFormData: SearchFormData,
            heightListener: OnCollapsedHeightListener?
    ) {
        // Same split as bind, but prices come from the Proposal converted with the search's
        // currency rates. The deals listener is built on the instance so the dialog it opens is
        // stored in dialogFragment.
        if (fullScreenMode) {
            helper.bindProposalFullScreen(proposal, searchData, findViewById(ViewIds.dealContainer), findViewById(ViewIds.dealsContainer),
                    findViewById(ViewIds.tvDealPrice), findViewById(ViewIds.tvDealAgency), findViewById(ViewIds.btCheckDeal),
                    findViewById(ViewIds.tvAgencyAndPrice), findViewById(ViewIds.btCheckDeals), buyListener, heightListener,
                    showDealsListener(proposal, searchData, buyListener, searchFormData, fragmentManager))
            // The adapter is refreshed only when a dialog exists and is visible.
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.refreshAdapter()
            }
        } else {
            helper.bindProposalCompact(findViewById(ViewIds.tvPrice), findViewById(ViewIds.tvAgency), findViewById(ViewIds.btBuy),
                    findViewById(ViewIds.btExpand), proposal, searchData, buyListener, object : OnArrowClickListener {
                override fun onArrowClick() {
                    toggleBottomSheet()
                    Analytics.getInstance().logSelectContentButton("buy_up_arrow_click")
                }
            })
            setupAgenciesProposal(proposal, searchData, buyListener, heightListener)
        }
        // Analytics
        helper.logExpandableView(fullScreenMode, "full_screen_expandable_view", "expandable_view")
    }

    /**
     * Compact mode only. With zero or one agency the sheet area is hidden, since there is nothing
     * to expand; otherwise the header, outside tap and sheet are rebuilt on every bind. Both
     * branches report buyContainer's height plus zero padding as the collapsed height.
     */
    private fun setupAgencies(
            manager: ProposalManager,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            heightListener: OnCollapsedHeightListener?
    ) {
        if (manager.agencies().size <= 1) {
            findViewById<LinearLayout>(ViewIds.llMoreAgencies)?.visibility = View.GONE
            findViewById<View>(ViewIds.vBuyDivider)?.visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rlExpand)?.visibility = View.GONE
            helper.applyInset(heightListener, findViewById(ViewIds.buyContainer), 0)
        } else {
            findViewById<LinearLayout>(ViewIds.llMoreAgencies)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.vBuyDivider)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.rlExpand)?.visibility = View.VISIBLE
            val container = this
            setTopPadding(container)
            setupMoreAgenciesHeader(manager)
            // Must come before setupBottomSheet stores the new behaviour. Clickability here is
            // read from the behaviour left by a previous bind, or is false on the first bind.
            setupOutsideClick(container)
            setupBottomSheet(manager, buyListener)
            helper.applyInset(heightListener, findViewById(ViewIds.buyContainer), 0)
        }
    }

    /**
     * Mirrors setupAgencies for a Proposal, counting a null agency list as zero. Only this variant
     * also clears isClickable when there is no sheet, so the view stops taking taps.
     */
    private fun setupAgenciesProposal(
            proposal: Proposal,
            searchData: FlightSearchData,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            heightListener: OnCollapsedHeightListener?
    ) {
        val agenciesCount = proposal.agencies?.size ?: 0
        if (agenciesCount <= 1) {
            findViewById<LinearLayout>(ViewIds.llMoreAgencies)?.visibility = View.GONE
            findViewById<View>(ViewIds.vBuyDivider)?.visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rlExpand)?.visibility = View.GONE
            isClickable = false
            helper.applyInset(heightListener, findViewById(ViewIds.buyContainer), 0)
        } else {
            findViewById<LinearLayout>(ViewIds.llMoreAgencies)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.vBuyDivider)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.rlExpand)?.visibility = View.VISIBLE
            val container = this
            setTopPadding(container)
            setupMoreAgenciesHeaderProposal(proposal)
            setupOutsideClick(container)
            setupBottomSheetProposal(proposal, searchData, buyListener)
            helper.applyInset(heightListener, findViewById(ViewIds.buyContainer), 0)
        }
    }

    /**
     * The inset comes from ToolbarBuilder's callback; the shadow height is subtracted and the
     * result truncated to Int. For example, an inset of 72.0 px and an 8 px shadow give a top
     * padding of 64.
     */
    private fun setTopPadding(container: View) {
        ToolbarBuilder.applyTopInset(this.context, container) { inset: Float ->
            container.setPadding(
                    container.paddingLeft,
                    (inset - container.resources.getDimension(R.dimen.ticket_details_expandable_view_shadow_height)).toInt(),
                    container.paddingRight,
                    container.paddingBottom
            )
        }
    }

    /**
     * Resets the arrow to 0° for the collapsed sheet. The plural quantity counts the agencies
     * other than the best one, so four agencies select the form for 3. No format arguments are
     * passed, so the count only picks the plural form.
     */
    private fun setupMoreAgenciesHeader(manager: ProposalManager) {
        helper.setArrowRotation(findViewById(ViewIds.ivArrow), 0f)
        val agenciesCount = manager.agencies().size - 1
        findViewById<TextView>(ViewIds.tvMoreAgencies)?.text =
                findViewById<TextView>(ViewIds.tvMoreAgencies)?.resources?.getQuantityString(R.plurals.deals_from_other_sites, agenciesCount)
        findViewById<LinearLayout>(ViewIds.llMoreAgenciesTextContainer)?.setOnClickListener { toggleBottomSheet() }
    }

    /**
     * Same as the manager header; a null list would give quantity 0, though this is reached only
     * with more than one agency.
     */
    private fun setupMoreAgenciesHeaderProposal(proposal: Proposal) {
        helper.setArrowRotation(findViewById(ViewIds.ivArrow), 0f)
        val agenciesCount = (proposal.agencies?.size ?: 1) - 1
        findViewById<TextView>(ViewIds.tvMoreAgencies)?.text =
                findViewById<TextView>(ViewIds.tvMoreAgencies)?.resources?.getQuantityString(R.plurals.deals_from_other_sites, agenciesCount)
        findViewById<LinearLayout>(ViewIds.llMoreAgenciesTextContainer)?.setOnClickListener { toggleBottomSheet() }
    }

    /**
     * BottomSheetBehavior.from needs llMoreAgencies to carry a BottomSheetBehavior in its
     * CoordinatorLayout params and throws otherwise. A peek height of 0 hides the sheet entirely
     * when collapsed. The callback replaces any earlier one.
     */
    private fun setupBottomSheet(manager: ProposalManager, buyListener: TicketDetailsFragment.ViewToggleListener) {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(ViewIds.llMoreAgencies))
        bottomSheetBehavior?.peekHeight = 0
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheetView: View, slideOffset: Float) {
                applyBackgroundFade(this@BuyTicketExpandableView, slideOffset)
                // ivArrow and btExpand both turn by offset × 180°, so at offset 0.5 each stands at
                // 90°.
                helper.setArrowRotation(findViewById(ViewIds.ivArrow), slideOffset)
                applyTextFade(findViewById(ViewIds.tvBestPrice), slideOffset)
                applySlideOffset(slideOffset, findViewById(ViewIds.btExpand), findViewById(ViewIds.rlExpand))
            }

            override fun onStateChanged(bottomSheetView: View, newState: Int) {
                // Any state other than expanded, including dragging and settling, leaves the view
                // unclickable, so outside taps only act on an open sheet.
                isClickable = newState == BottomSheetBehavior.STATE_EXPANDED
            }
        })
        findViewById<RecyclerView>(ViewIds.rvAgencies)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A new adapter is attached on each bind, replacing the previous one.
        findViewById<RecyclerView>(ViewIds.rvAgencies)?.adapter = AgencyAdapter(manager, buyListener)
        // Deferred to a layout pass because tvBestPrice has no height before it, and the listener
        // removes itself, so it runs once per bind. The list gets bottom padding and the divider a
        // bottom margin equal to that height. A 48 px text gives 48 px of each, and a missing view
        // gives 0.
        findViewById<TextView>(ViewIds.tvBestPrice)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val heightInPx = findViewById<TextView>(ViewIds.tvBestPrice)?.height ?: 0
                findViewById<RecyclerView>(ViewIds.rvAgencies)?.setPadding(0, 0, 0, heightInPx)

                (findViewById<View>(ViewIds.vBestPriceDivider)?.layoutParams as? RelativeLayout.LayoutParams)?.run {
                    bottomMargin = heightInPx
                    findViewById<View>(ViewIds.vBestPriceDivider)?.layoutParams = this
                }
                Utils.removeGlobalLayoutListener(findViewById(ViewIds.tvBestPrice), this)
            }
        })
    }

    /**
     * Proposal counterpart of setupBottomSheet, with the same sheet behaviour and callback but the
     * progressivesearch adapter built from the Proposal and search data.
     */
    private fun setupBottomSheetProposal(
            proposal: Proposal,
            searchData: FlightSearchData,
            buyListener: TicketDetailsFragment.ViewToggleListener
    ) {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(ViewIds.llMoreAgencies))
        bottomSheetBehavior?.peekHeight = 0
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheetView: View, slideOffset: Float) {
                applyBackgroundFade(this@BuyTicketExpandableView, slideOffset)
                helper.setArrowRotation(findViewById(ViewIds.ivArrow), slideOffset)
                applyTextFade(findViewById(ViewIds.tvBestPrice), slideOffset)
                applySlideOffset(slideOffset, findViewById(ViewIds.btExpand), findViewById(ViewIds.rlExpand))
            }

            override fun onStateChanged(bottomSheetView: View, newState: Int) {
                isClickable = newState == BottomSheetBehavior.STATE_EXPANDED
            }
        })
        findViewById<RecyclerView>(ViewIds.rvAgencies)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvAgencies)?.adapter = OtherPricesAdapter(proposal, searchData, buyListener)
        findViewById<TextView>(ViewIds.tvBestPrice)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RecyclerView>(ViewIds.rvAgencies)?.setPadding(0, 0, 0, findViewById<TextView>(ViewIds.tvBestPrice)?.height ?: 0)

                val best_price_divider = findViewById<View>(ViewIds.vBestPriceDivider)
                // A plain cast, so the divider must have RelativeLayout.LayoutParams or this
                // throws. If the divider is missing the chain stays null and the assignment below
                // is skipped.
                val divider_param = best_price_divider?.layoutParams as RelativeLayout.LayoutParams?
                divider_param?.apply {
                    bottomMargin = findViewById<TextView>(ViewIds.tvBestPrice)?.height ?: 0
                }
                findViewById<View>(ViewIds.vBestPriceDivider)?.layoutParams = divider_param
                Utils.removeGlobalLayoutListener(findViewById(ViewIds.tvBestPrice), this)
            }
        })
    }

    /**
     * Marks rlExpand selected once the sheet is more than halfway open and rotates the arrow by
     * 180° × offset. Offset 0.25 gives 45° and not selected, while 0.75 gives 135° and selected.
     */
    private fun applySlideOffset(slideOffset: Float, arrow: ImageView?, expandLayout: RelativeLayout?) {
        expandLayout?.isSelected = slideOffset > 0.5
        arrow?.rotation = 180 * slideOffset
    }

    /**
     * Fades the best-price text in and slides it from one full view width to the left into place.
     * With a 1080 px wide view, offset 0.5 gives alpha 0.5 and x −540, and offset 1 gives alpha 1
     * and x 0.
     */
    private fun applyTextFade(textView: TextView?, slideOffset: Float) {
        textView?.alpha = slideOffset
        textView?.x = -(width * (1 - slideOffset))
    }

    /**
     * setOnClickListener makes the container clickable, so the next line resets it to whether the
     * sheet is already expanded; the sheet callback keeps it updated afterwards.
     */
    private fun setupOutsideClick(container: View?) {
        container?.setOnClickListener { toggleBottomSheet() }
        container?.isClickable = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Only a collapsed sheet expands; any other state, including dragging, settling or expanded,
     * is sent to collapsed. Nothing happens while no behaviour exists.
     */
    private fun toggleBottomSheet() {
        bottomSheetBehavior?.also {
            it.state = if (it.state == BottomSheetBehavior.STATE_COLLAPSED) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Called through the name helper. Its functions take the views and listeners as parameters and
     * keep no state of their own.
     */
    companion object helper {
        /**
         * Full-screen binding from a ProposalManager. Zero or one agency shows the single-deal
         * container with the best price, the best agency's label and a check-deal button. More
         * agencies show the summary, whose text and button both open a deals dialog. The collapsed
         * height reported is that of the visible container.
         */
        fun bindFullScreen(
                manager: ProposalManager,
                fragmentManager: FragmentManager,
                dealContainer: View?,
                dealsContainer: View?,
                tvDealPrice: TextView?,
                tvDealAgency: TextView?,
                btCheckDeal: Button?,
                tvAgencyAndPrice: TextView?,
                btCheckDeals: Button?,
                buyListener: TicketDetailsFragment.ViewToggleListener?,
                searchFormData: SearchFormData,
                heightListener: OnCollapsedHeightListener?
        ) {
            if (manager.agencies().size <= 1) {
                dealContainer?.visibility = View.VISIBLE
                dealsContainer?.visibility = View.GONE
                tvDealPrice?.let {
                    it.context?.let { context ->
                        tvDealPrice.text = CurrencyUtils.formatPrice(manager.bestPrice(), context)
                    }
                }
                // The button's tag carries the best agency code, and the click listener hands the
                // clicked view to buyListener, so the code travels with the view.
                val agency: GateData? = manager.gates()[manager.bestAgencyCode()]
                tvDealAgency?.text = agency?.label
                btCheckDeal?.tag = manager.bestAgencyCode()
                btCheckDeal?.setOnClickListener(expandableClickListener("full_screen_expandable_view_best_price", buyListener))
                applyInset(heightListener, dealContainer, 0)
            } else {
                dealContainer?.visibility = View.GONE
                dealsContainer?.visibility = View.VISIBLE
                tvAgencyAndPrice?.let {
                    it.context?.let { context ->
                        val price = CurrencyUtils.formatPrice(manager.priceOf(manager.agencies()[0]), context)
                        val result = context.resources?.getString(R.string.ticket_details_agencies, manager.agencies().size.toString(), price)
                        // The price is highlighted inside the summary only when both strings are
                        // non-empty; otherwise the TextView is left untouched.
                        if (!price.isNullOrEmpty() && !result.isNullOrEmpty()) {
                            Utils.highlightSubstring(price, result, it, R.color.code_color_default)
                        }
                    }
                }
                // Each tap opens a fresh TicketsDialogFragment that is not kept in dialogFragment.
                tvAgencyAndPrice?.setOnClickListener(showDealsListener(manager, buyListener, searchFormData, fragmentManager))
                btCheckDeals?.setOnClickListener(showDealsListener(manager, buyListener, searchFormData, fragmentManager))
                applyInset(heightListener, dealsContainer, 0)
            }
        }

        /**
         * Proposal counterpart: the price is converted into the currency code from CurrencyUtils
         * with the search's rates, and labels come from searchData.gatesInfo. The caller supplies
         * the deals listener.
         */
        fun bindProposalFullScreen(
                proposal: Proposal,
                searchData: FlightSearchData,
                dealContainer: View?,
                dealsContainer: View?,
                tvDealPrice: TextView?,
                tvDealAgency: TextView?,
                btCheckDeal: Button?,
                tvAgencyAndPrice: TextView?,
                btCheckDeals: Button?,
                buyListener: TicketDetailsFragment.ViewToggleListener?,
                heightListener: OnCollapsedHeightListener?,
                showDealsListener: View.OnClickListener?
        ) {
            if ((proposal.agencies?.size ?: 0) <= 1) {
                dealContainer?.visibility = View.VISIBLE
                dealsContainer?.visibility = View.GONE
                tvDealPrice?.let {
                    it.context?.let { context ->
                        tvDealPrice.text = CurrencyUtils.formatConvertedPrice(proposal.getCurrentBestPrice(), CurrencyUtils.getCurrencyCode(context), searchData.currencyRates)
                    }
                }
                // A null best agency code leaves the agency label as it was, while the button tag
                // below is set to null.
                proposal.getBestAgencyCode()?.also {
                    tvDealAgency?.text = searchData.gatesInfo?.get(it)?.label
                }
                btCheckDeal?.tag = proposal.getBestAgencyCode()
                btCheckDeal?.setOnClickListener(expandableClickListener("full_screen_expandable_view_best_price", buyListener))
                applyInset(heightListener, dealContainer, 0)
            } else {
                dealContainer?.visibility = View.GONE
                dealsContainer?.visibility = View.VISIBLE
                tvAgencyAndPrice?.let {
                    it.context?.let { context ->
                        val price = CurrencyUtils.formatConvertedPrice(proposal.getCurrentBestPrice(), CurrencyUtils.getCurrencyCode(context), searchData.currencyRates)
                        // agencies is non-null here since this branch needs more than one, so the
                        // count string is its size.
                        val result = context.resources?.getString(R.string.ticket_details_agencies, proposal.agencies?.size?.toString(), price)
                        if (!price.isNullOrEmpty() && !result.isNullOrEmpty()) {
                            Utils.highlightSubstring(price, result, it, R.color.code_color_default)
                        }
                    }
                }
                tvAgencyAndPrice?.setOnClickListener(showDealsListener)
                btCheckDeals?.setOnClickListener(showDealsListener)
                applyInset(heightListener, dealsContainer, 0)
            }
        }

        fun bindCompact(
                tvPrice: TextView?,
                tvAgency: TextView?,
                btBuy: Button?,
                btExpand: ImageView?,
                manager: ProposalManager,
                buyListener: TicketDetailsFragment.ViewToggleListener?,
                arrowListener: OnArrowClickListener?
        ) {
            // Compact binding from a ProposalManager shows the best price, the best agency label
            // and a buy button tagged with the agency code. The expand arrow only forwards to
            // arrowListener.
            tvPrice?.text = tvPrice?.context?.let {
                CurrencyUtils.formatPrice(manager.bestPrice(), it)
            }
            val agency: GateData? = manager.gates()[manager.bestAgencyCode()]
            tvAgency?.text = agency?.label
            btBuy?.tag = manager.bestAgencyCode()
            btBuy?.setOnClickListener(expandableClickListener("expandable_view_best_price", buyListener))
            btExpand?.setOnClickListener { arrowListener?.onArrowClick() }
        }

        /**
         * Compact Proposal binding, with the same currency conversion and null-code handling as
         * bindProposalFullScreen.
         */
        fun bindProposalCompact(
                tvPrice: TextView?,
                tvAgency: TextView?,
                btBuy: Button?,
                btExpand: ImageView?,
                proposal: Proposal,
                searchData: FlightSearchData,
                buyListener: TicketDetailsFragment.ViewToggleListener?,
                arrowListener: OnArrowClickListener?
        ) {
            tvPrice?.let {
                it.context?.let { context ->
                    tvPrice.text = CurrencyUtils.formatConvertedPrice(proposal.getCurrentBestPrice(), CurrencyUtils.getCurrencyCode(context), searchData.currencyRates)
                }
            }
            proposal.getBestAgencyCode()?.also {
                tvAgency?.text = searchData.gatesInfo?.get(it)?.label
            }
            btBuy?.tag = proposal.getBestAgencyCode()
            btBuy?.setOnClickListener(expandableClickListener("expandable_view_best_price", buyListener))
            btExpand?.setOnClickListener { arrowListener?.onArrowClick() }
        }

        /**
         * Calls buyListener with the clicked view and false, then logs the given counter event; a
         * null buyListener still logs.
         */
        private fun expandableClickListener(
                event: String,
                buyListener: TicketDetailsFragment.ViewToggleListener?
        ): View.OnClickListener = View.OnClickListener { v ->
            buyListener?.onClick(v, false)
            Analytics.getInstance().logCountersSelected(event)
        }

        /**
         * Manager-path listener: each tap builds and shows a new TicketsDialogFragment under the
         * tag "TicketsBottomSheetDialogFragment", then logs the click.
         */
        private fun showDealsListener(
                manager: ProposalManager,
                buyListener: TicketDetailsFragment.ViewToggleListener?,
                searchFormData: SearchFormData,
                fragmentManager: FragmentManager
        ): View.OnClickListener = View.OnClickListener {
            TicketsDialogFragment.newInstance(manager, buyListener, searchFormData).show(fragmentManager.beginTransaction(), "TicketsBottomSheetDialogFragment")
            Analytics.getInstance().logSelectContentButton("show_deals_click")
        }

        /**
         * Maps sheet offset 0..1 to 0..180°; offset 0 resets the arrow for a collapsed sheet.
         */
        fun setArrowRotation(arrow: ImageView?, offset: Float) {
            arrow?.rotation = (offset * 180)
        }

        /**
         * Returns at once if either the listener or the layout is null. Otherwise it waits for the
         * next global layout, reports height plus padding and removes itself, so each call reports
         * once. Every call here passes 0 padding.
         */
        fun applyInset(heightListener: OnCollapsedHeightListener?, dealLayout: View?, padding: Int) {
            heightListener ?: return
            dealLayout ?: return
            dealLayout.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    heightListener.onCollapsedHeightCalculated(dealLayout.height + padding)

                    Utils.removeGlobalLayoutListener(dealLayout, this)
                }
            })
        }

        /**
         * Logs which layout variant is in use only once. The preference flag is set before the
         * event is logged, so later binds skip it.
         */
        fun logExpandableView(fullScreenMode: Boolean, fullScreen: String, compact: String) {
            if (!AppPreferences.isExpandableViewSelectionEventSent()) {
                AppPreferences.setExpandableViewSelectionEventSent(true)
                Analytics.getInstance().logCountersSelected(if (fullScreenMode) fullScreen else compact)
            }
        }
    }

    /**
     * Passes the slide offset with the transparent and black_overlay colours to Utils.blendColors
     * and paints this view's background with the result, so the backdrop follows the sheet.
     */
    private fun applyBackgroundFade(container: View?, slideOffset: Float) {
        val fromColor = ContextCompat.getColor(context, R.color.transparent)
        val toColor = ContextCompat.getColor(context, R.color.black_overlay)
        container?.setBackgroundColor(Utils.blendColors(slideOffset, fromColor, toColor))
    }

    /**
     * Collapses more agencies list if it was visible
     *
     * @return true if was expanded, false otherwise
     */
    fun collapseIfExpanded(): Boolean {
        // Full-screen mode never has an in-view sheet, so it returns false. Otherwise only an
        // expanded sheet is collapsed and reported as true.
        if (!fullScreenMode) {
            bottomSheetBehavior?.also {
                (it.state == BottomSheetBehavior.STATE_EXPANDED).also { expanded ->
                    if (expanded) {
                        toggleBottomSheet()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Instance version for the proposal path, because opening the dialog must store it in
     * dialogFragment.
     */
    private fun showDealsListener(
            proposal: Proposal,
            searchData: FlightSearchData,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            searchFormData: SearchFormData,
            fragmentManager: FragmentManager
    ): View.OnClickListener = View.OnClickListener {
        showTicketsDialog(proposal, searchData, buyListener, searchFormData, fragmentManager)
        Analytics.getInstance().logSelectContentButton("show_deals_click")
    }

    private fun showTicketsDialog(
            proposal: Proposal,
            flightSearchData: FlightSearchData,
            buyListener: TicketDetailsFragment.ViewToggleListener,
            searchFormData: SearchFormData,
            fragmentManager: FragmentManager
    ) {
        // The dialog is created with the stored result count, progress flag and error, so it
        // starts with the current search state. Later changes reach it through the forwarding
        // below while it is visible.
        dialogFragment = TicketsBottomSheetFragment.newInstance(proposal, flightSearchData, buyListener, searchFormData, searchResultCount, searchInProgress, error)
        dialogFragment?.show(fragmentManager.beginTransaction(), "TicketsBottomSheetDialogFragment")
    }

    /**
     * Full-screen mode stores the error for future dialogs and forwards it only to a visible
     * dialog. Compact mode shows it in the embedded error view with only the top divider.
     */
    override fun setError(error: SearchErrorView.ErrorHolder?) {
        if (fullScreenMode) {
            this.error = error
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.setError(error)
            }
        } else {
            findViewById<FlightSearchingErrorView?>(ViewIds.flightSearchingErrorView)?.run {
                setTopDividerVisible(true)
                setBottomDividerVisible(false)
                setError(error)
            }
        }
    }

    /**
     * Clearing the stored error keeps a later dialog from opening with it.
     */
    override fun hideError() {
        if (fullScreenMode) {
            error = null
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.hideError()
            }
        } else {
            findViewById<FlightSearchingErrorView?>(ViewIds.flightSearchingErrorView)?.hideError()
        }
    }

    /**
     * Marks search as in progress for future dialogs. Compact mode shows the embedded searching
     * view with only its top divider.
     */
    override fun show() {
        if (fullScreenMode) {
            searchInProgress = true
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.show()
            }
        } else {
            findViewById<FlightSearchingView?>(ViewIds.flightSearchingView)?.run {
                setTopDividerVisible(true)
                setBottomDividerVisible(false)
                show()
            }
        }
    }

    /**
     * Clears the progress flag so a later dialog opens in the finished state.
     */
    override fun hide() {
        if (fullScreenMode) {
            searchInProgress = false
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.hide()
            }
        } else {
            findViewById<FlightSearchingView?>(ViewIds.flightSearchingView)?.hide()
        }
    }

    /**
     * A null count is stored and passed on as is.
     */
    fun setSearchResultCount(resultCount: Int?) {
        if (fullScreenMode) {
            this.searchResultCount = resultCount
            if (dialogFragment?.isVisible == true) {
                dialogFragment?.setSearchResultCount(resultCount)
            }
        } else {
            findViewById<FlightSearchingView?>(ViewIds.flightSearchingView)?.setSearchResultCount(resultCount)
        }
    }
}
