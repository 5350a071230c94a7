/*
 * Hosts a buy-ticket panel in one of two layouts and fills it from either a proposal manager or a
 * single proposal. Construction inflates the layout picked by remote config, and
 * setFullExpandableView can swap it later, clearing the view cache so lookups reach the new
 * children. Both bind methods branch on the current flag and hand the looked-up child views to
 * BuyTicketExpandableView, whose full-screen or compact functions do the binding. Every child
 * lookup goes through findCachedView, which keeps each found view by id until the layout is
 * replaced.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.obnodex.android.R
import com.obnodex.android.managers.ProposalManager
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.ui.editsearch.TicketDetailsFragment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.AppRemoteConfig

/**
 * Inflates one of two layouts, chosen at construction by remote config or later by
 * setFullExpandableView, and binds proposals into whichever was inflated. Each bind method must
 * look up only the view ids of that layout.
 */
class BuyTicketView : RelativeLayout {

    /**
     * Records which layout is currently inflated. The bind methods read it to choose both the id
     * set and the binder, so it must always match the actual children.
     */
    private var fullExpandable = false
    /**
     * Maps view ids to children found in the current layout. It is cleared on every layout swap,
     * so it never hands out views from a removed layout.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * A changed flag replaces the inflated layout with the one it names, so bind finds its views.
     */
    fun setFullExpandableView(fullExpandableView: Boolean) {
        // An unchanged value is a no-op, so the existing children and cached views are kept as
        // they are.
        if (fullExpandable != fullExpandableView) {
            removeAllViews()
            viewCache.clear()
            // Old children are removed first so the new layout is not stacked beside them.
            // attachToRoot true adds the inflated tree directly under this view.
            LayoutInflater.from(context).inflate(if (fullExpandableView) R.layout.view_buy_ticket_full_expandable_bottom else R.layout.view_buy_ticket, this, true)
        }
        fullExpandable = fullExpandableView
    }

    /**
     * Every constructor ends by inflating, so a layout and the matching flag exist before any bind
     * call.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        // The flag is read once per instance here, so a later config change only takes effect
        // through setFullExpandableView.
        fullExpandable = AppRemoteConfig.isBuyTicketFullExpandable()
        if (fullExpandable){
            LayoutInflater.from(context).inflate(R.layout.view_buy_ticket_full_expandable_bottom, this, true)
        }else{
            LayoutInflater.from(context).inflate(R.layout.view_buy_ticket, this, true)
        }
    }

    /**
     * Full mode passes the manager and FragmentManager to the full-screen binder. Compact mode
     * passes the four compact views, then shows or hides the expand row by proposal count. Each
     * cast throws if its id is absent from the current layout, because findCachedView then returns
     * null and null cannot be cast to a non-null view type.
     */
    fun bindProposalManager(proposalManager: ProposalManager, ticketsCallback: TicketDetailsFragment.ViewToggleListener?, fm: FragmentManager, searchFormData: SearchFormData) {
        if (fullExpandable){
            BuyTicketExpandableView.bindFullScreen(
                proposalManager,
                fm,
                findCachedView(R.id.dealContainer) as ConstraintLayout,
                findCachedView(R.id.dealsContainer) as LinearLayout,
                findCachedView(R.id.tvDealPrice) as TextView,
                findCachedView(R.id.tvDealAgency) as TextView,
                findCachedView(R.id.btCheckDeal) as Button,
                findCachedView(R.id.tvAgencyAndPrice) as TextView,
                findCachedView(R.id.btCheckDeals) as Button,
                ticketsCallback,
                searchFormData,
                null
            )
        } else{
            BuyTicketExpandableView.bindCompact(
                findCachedView(R.id.tvPrice) as TextView, findCachedView(R.id.tvAgency) as TextView,
                findCachedView(R.id.btBuy) as Button, findCachedView(R.id.btExpand) as ImageView,
                proposalManager, ticketsCallback, null
            )

            // Only compact mode adjusts the divider and expand row; the full layout's bind path
            // never touches them.
            setExpandableViewData(proposalManager)
        }
    }

    /**
     * Uses the same branching as bindProposalManager, but for one proposal. Full mode passes null
     * in the trailing slots, so ticketsCallback only reaches the compact binder.
     */
    fun bindProposal(proposal: Proposal, flightSearchData: FlightSearchData, ticketsCallback: TicketDetailsFragment.ViewToggleListener?) {
        if (fullExpandable){
            BuyTicketExpandableView.bindProposalFullScreen(
                proposal,
                flightSearchData,
                findCachedView(R.id.dealContainer) as ConstraintLayout,
                findCachedView(R.id.dealsContainer) as LinearLayout,
                findCachedView(R.id.tvDealPrice) as TextView,
                findCachedView(R.id.tvDealAgency) as TextView,
                findCachedView(R.id.btCheckDeal) as Button,
                findCachedView(R.id.tvAgencyAndPrice) as TextView,
                findCachedView(R.id.btCheckDeals) as Button,
                null,
                null,
                null
            )
        } else{
            BuyTicketExpandableView.bindProposalCompact(
                findCachedView(R.id.tvPrice) as TextView, findCachedView(R.id.tvAgency) as TextView,
                findCachedView(R.id.btBuy) as Button, findCachedView(R.id.btExpand) as ImageView,
                proposal, flightSearchData, ticketsCallback, null
            )

            // Here the expand row depends on the proposal's agency count rather than on the number
            // of proposals.
            setExpandableViewData(proposal)
        }
    }

    /**
     * With zero or one proposal the divider and expand row are hidden, while 3 proposals show
     * both. The safe calls skip either view if its id is not in the layout.
     */
    private fun setExpandableViewData(proposalManager: ProposalManager) {
        if (proposalManager.getProposals().size <= 1) {
            findCachedView(R.id.vBuyDivider)?.visibility = View.GONE
            findCachedView(R.id.rlExpand)?.visibility = View.GONE
        } else {
            findCachedView(R.id.vBuyDivider)?.visibility = View.VISIBLE
            findCachedView(R.id.rlExpand)?.visibility = View.VISIBLE
        }
    }

    private fun setExpandableViewData(proposal: Proposal) {
        // A null agencies list counts as 0 and hides the row like a single agency does. Two or
        // more agencies show it.
        if ((proposal.agencies?.size ?: 0) <= 1) {
            findCachedView(R.id.vBuyDivider)?.visibility = View.GONE
            findCachedView(R.id.rlExpand)?.visibility = View.GONE
        } else {
            findCachedView(R.id.vBuyDivider)?.visibility = View.VISIBLE
            findCachedView(R.id.rlExpand)?.visibility = View.VISIBLE
        }
    }

    // Looks up a child view by id and caches it for later calls
    fun findCachedView(id: Int): View? {
        // Only found views are stored, so an id missing from the layout is searched again on every
        // call. Entries stay valid because the cache is cleared whenever the layout is replaced.
        return viewCache[id] ?: findViewById<View>(id)?.apply {
            viewCache[id] = this
        }
    }
}
