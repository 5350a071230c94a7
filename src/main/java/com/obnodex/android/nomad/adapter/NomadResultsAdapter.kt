/*
 * Lists nomad search results, one card per item in the current response. While loading, it instead
 * shows ten placeholder cards in a searching style, each bound to the current search form. Every
 * row uses the same view type for a given state. setLoading refreshes only on a real change, while
 * setSearchForm and setSearchResponse always refresh. Clicks on a result card pass its item to the
 * listener through the view tag.
 */
package com.obnodex.android.nomad.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.NomadSearchResponse
import com.obnodex.android.ui.view.ResultsItemView

/**
 * Adapter to show results of nomad search.
 */
class NomadResultsAdapter(private val itemClickListener: OnResultItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnResultItemClickListener {
        fun onResultItemClick(item: NomadItemData)
    }

    private var searchForm: NomadSearchFormData? = null
    private var isLoading = false
    private var searchResponse: NomadSearchResponse? = null

    /**
     * All rows share one type per state, so toggling loading swaps the holder kind of every row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isLoading) {
            VIEW_TYPE_FLIGHT_SEARCH
        } else {
            VIEW_TYPE_RESULT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_RESULT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.result_item, parent, false)
            // The result layout root receives the margins, while the placeholder applies them to
            // its inner card view.
            applyItemMargins(view)
            return ResultViewHolder(view, itemClickListener)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_flight_search_item, parent, false)
            val resultView = view.findViewById<ResultsItemView>(ViewIds.cv_results_item)
            applyItemMargins(resultView)
            return FlightSearchViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        if (isLoading) {
            return MAX_LOADING_ITEMS // Show fake items.
        }
        // A null response or null item list gives zero rows.
        return searchResponse?.nomadItemData?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        if (holder is ResultViewHolder) {
            // position stays below the list size because getItemCount came from the same list. A
            // null item still reaches bind, which hides the card.
            val nomadItemData = searchResponse?.nomadItemData?.get(position)
            holder.bind(nomadItemData, searchResponse?.currency)
        } else if (holder is FlightSearchViewHolder) {
            holder.bind(searchForm)
        }
    }

    /**
     * Horizontal margins use the full dimension and vertical ones the half, so two adjacent cards
     * are separated by two halves. Layout params of any other type are left unchanged.
     */
    private fun applyItemMargins(cardView: View) {
        val margin = cardView.context.resources.getDimension(R.dimen.search_results_item_margin).toInt()
        val marginHalf = cardView.context.resources.getDimension(R.dimen.search_results_item_margin_half).toInt()
        val lp = cardView.layoutParams
        if (lp is RecyclerView.LayoutParams) {
            lp.setMargins(margin, marginHalf, margin, marginHalf)
        }
        else if(lp is FrameLayout.LayoutParams){
            lp.setMargins(margin, marginHalf, margin, marginHalf)
        }
    }

    fun setLoading(loading: Boolean) {
        // Skips the refresh when the state is unchanged.
        if (loading != isLoading) {
            isLoading = loading
            notifyDataSetChanged()
        }
    }

    fun setSearchForm(searchForm: NomadSearchFormData) {
        this.searchForm = searchForm
        notifyDataSetChanged()
    }

    fun setSearchResponse(searchResponse: NomadSearchResponse?) {
        this.searchResponse = searchResponse
        notifyDataSetChanged()
    }

    class FlightSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val resultsItemView: ResultsItemView? = itemView.findViewById(ViewIds.cv_results_item)
        fun bind(searchForm: NomadSearchFormData?) {
            // Without a form the card keeps whatever it showed before.
            searchForm?.let { resultsItemView?.setNomadSearchingView(it) }
        }
    }

    class ResultViewHolder(itemView: View,
                           listener: OnResultItemClickListener?) : RecyclerView.ViewHolder(itemView) {

        private val resultsItemView: ResultsItemView? = itemView.findViewById(ViewIds.cv_results_item)

        init {
            // Reads the tag set in bind, so a recycled holder reports the item it currently shows.
            resultsItemView?.setOnClickListener {
                val item = it.tag
                if (item is NomadItemData) {
                    listener?.onResultItemClick(item)
                }
            }
        }

        fun bind(item: NomadItemData?,
                 currency: String?) {
            // Without an item or currency the view is hidden and its tag cleared, so a click
            // reports nothing.
            if (item == null || currency == null) {
                resultsItemView?.tag = null
                resultsItemView?.visibility = View.INVISIBLE
                return
            }
            resultsItemView?.visibility = View.VISIBLE
            resultsItemView?.bindNomadItem(item, currency)
            resultsItemView?.tag = item
        }
    }

    companion object {

        private const val VIEW_TYPE_RESULT = 1
        private const val VIEW_TYPE_FLIGHT_SEARCH = 2
        /**
         * Number of placeholder cards shown while loading.
         */
        private const val MAX_LOADING_ITEMS = 10
    }
}
