/*
 * Lists every agency of a Proposal except the first, each with its label, mobile-friendly icon and
 * converted price. The adapter shifts each position by one when it picks the agency key.
 * OtherPriceViewHolder resolves that key against flightSearchData.gatesInfo for the label and
 * icon, and against proposal.terms for the price. Click handlers are attached once, when the
 * holder is created. The go button forwards the click to the optional expand listener and logs one
 * fixed counter.
 */
package com.obnodex.android.progressivesearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.ui.editsearch.TicketDetailsFragment
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

/**
 * Adapter for the other prices of a proposal
 */
class OtherPricesAdapter(
        private val proposal: Proposal,
        private val flightSearchData: FlightSearchData,
        private val expandListener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as OtherPriceViewHolder, position)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): OtherPriceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ticket_details_item, parent, false)
        return OtherPriceViewHolder(view, expandListener)
    }

    override fun getItemCount(): Int {
        val size = proposal.agencies?.size ?: 0
        // The first agency is left out. For example, 4 agencies give 3 rows, while 0 or 1 agency
        // gives none.
        return if (size > 1) size - 1 else 0
    }

    fun bindHolder(holder: OtherPriceViewHolder, position: Int) {
        // Row 0 maps to agency index 1, in line with the count above. With 4 agencies, rows 0 to 2
        // read indexes 1 to 3.
        holder.bind(proposal.agencies?.get(position + 1), proposal, flightSearchData)
    }

    class OtherPriceViewHolder(
            itemView: View,
            expandListener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.ViewHolder(itemView) {

        private val mobileIcon: ImageView? = itemView.findViewById<ImageView>(R.id.icMobileFriendly)
        private val agencyName: TextView? = itemView.findViewById<TextView>(R.id.tvAgency)
        private val priceText: TextView? = itemView.findViewById<TextView>(R.id.tvPrice)
        private val goButton: Button? = itemView.findViewById<Button>(R.id.btGoToSite)

        init {
            goButton?.setOnClickListener { view ->
                expandListener?.onClick(view, false)
                Analytics.getInstance().logCountersSelected("expandable_view_other_price")
            }
            mobileIcon?.setOnClickListener { view ->
                view?.context?.let {
                    ToastUtils.show(it, it.getString(R.string.mobile_friendly_info))
                }
            }
        }

        fun bind(agencyKey: String?, proposal: Proposal, flightSearchData: FlightSearchData) {
            // This let returns whatever the price let at its end returns. If the terms, the
            // agency's entry or its unified price is missing, that value is null, so the run block
            // below also runs and clears the label and icon set here. A formatted price returns
            // Unit and skips the run block.
            agencyKey?.let { agency ->
                val agencyInfo = flightSearchData.gatesInfo?.get(agency)
                val mobileVersion = agencyInfo?.mobileVersion ?: false
                val agencyLabel = agencyInfo?.label

                mobileIcon?.visibility = if (mobileVersion) View.VISIBLE else View.GONE
                agencyName?.text = agencyLabel

                proposal.terms?.get(agency)?.unifiedPrice?.let { unifiedPrice ->
                    priceText?.text = CurrencyUtils.formatConverted(
                            unifiedPrice,
                            CurrencyUtils.getSavedCurrencyCode(priceText?.context),
                            flightSearchData.currencyRates)
                }
            } ?: run {
                // No agency or no price for it: clear the row
                mobileIcon?.visibility = View.GONE
                agencyName?.text = null
                priceText?.text = null
            }
            // The key is stored even when it is null, and the button label is reset to the buy
            // text on every bind.
            goButton?.tag = agencyKey
            goButton?.setText(R.string.buy)
        }
    }
}
