/*
 * Displays the search result proposals held in a ProposalsData, one card per proposal, and reports
 * taps through OnProposalClickListener. Setting new data passes its proposals list to
 * ProposalSorter together with the search's complex flag, then refreshes every row. Each
 * ResultViewHolder keeps its own ProposalsData reference, which is replaced on each bind. It tags
 * its card with the bound Proposal, so a tap hands out the proposal and flightSearchData that are
 * current at that moment.
 */
package com.obnodex.android.progressivesearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.ResultsItemView
import com.obnodex.android.utils.ProposalSorter

/**
 * Search results adapter
 */
class ResultsAdapter(private val itemClickListener: OnProposalClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var proposalsData: ProposalsData? = null
    private var expandListener: SearchFormData? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.result_item, parent, false)
        // Each card gets full side margins and half top and bottom margins. Two neighbouring cards
        // are therefore one full margin apart: half below the first plus half above the second.
        applyItemMargins(view)
        // The holder keeps the proposalsData current when it is created; each bind replaces it
        // with the adapter's current data before passing its flightSearchData on.
        return ResultViewHolder(view, proposalsData, itemClickListener)
    }

    private fun applyItemMargins(view: View) {
        val marginHalf = view.context.resources.getDimension(R.dimen.search_results_item_margin_half).toInt()
        val marginFull = view.context.resources.getDimension(R.dimen.search_results_item_margin).toInt()
        val lp = view.layoutParams
        // The view is inflated against its parent without being attached, so its params are
        // generated by that parent. Params of any type other than the two checked here keep their
        // margins unchanged.
        if (lp is RecyclerView.LayoutParams) {
            lp.setMargins(marginFull, marginHalf, marginFull, marginHalf)
        } else if (lp is FrameLayout.LayoutParams) {
            lp.setMargins(marginFull, marginHalf, marginFull, marginHalf)
        }
    }

    override fun getItemCount(): Int {
        return proposalsData?.proposals?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResultViewHolder) {
            holder.bind(proposalsData?.proposals?.get(position), proposalsData)
        }
    }

    /**
     * This method sorts through sortProposals and then always announces the change, even when
     * the search type or the list is null.
     */
    fun setProposalsData(proposalsData: ProposalsData?) {
        this.proposalsData = proposalsData
        sortProposals()
        notifyDataSetChanged()
    }

    /**
     * Setting this value rebinds all rows.
     */
    fun setExpandListener(expandListener: SearchFormData?) {
        this.expandListener = expandListener
        notifyDataSetChanged()
    }

    fun sortProposals() {
        // Sorting needs both the complex-search flag and the proposals list. If either is null,
        // nothing is sorted and this method announces no change.
        val isComplex = proposalsData?.flightSearchData?.isComplexSearch
        val proposals = proposalsData?.proposals

        if (isComplex != null && proposals != null) {
            ProposalSorter.sort(proposals, isComplex)
            // When called from setProposalsData, the change is announced here and then once more
            // by the caller.
            notifyDataSetChanged()
        }
    }

    fun clearProposals() {
        proposalsData = null
        notifyDataSetChanged()
    }

    /**
     * View holder for search results
     */
    class ResultViewHolder(itemView: View,
                           private var proposalsData: ProposalsData?,
                           private val listener: ResultsAdapter.OnProposalClickListener?) : RecyclerView.ViewHolder(itemView) {

        private var resultsItemView: ResultsItemView? = itemView.findViewById(ViewIds.id.cv_results_item)

        fun bind(proposal: Proposal?, proposalsData: ProposalsData?) {
            this.proposalsData = proposalsData
            bind(proposal)
        }

        fun bind(proposal: Proposal?) {
            resultsItemView?.bindSearchProposal(proposal, proposalsData?.flightSearchData)
            resultsItemView?.tag = proposal
            // The listener is replaced on every bind and reads the proposal from the card's tag at
            // tap time. A recycled card therefore reports the proposal it currently shows, and
            // taps on a null proposal are ignored.
            resultsItemView?.setOnClickListener(View.OnClickListener {
                val proposalObj = it?.tag
                if (proposalObj is Proposal) {
                    listener?.onProposalClick(proposalObj, proposalsData?.flightSearchData)
                }
            })
        }
    }

    /**
     * Gives the same count as getItemCount, for callers outside the RecyclerView.
     */
    val proposalCount: Int get() {
        return proposalsData?.proposals?.size ?: 0
    }

    interface OnProposalClickListener {
        fun onProposalClick(proposal: Proposal, flightSearchData: FlightSearchData?)
    }
}
