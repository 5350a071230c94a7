/*
 * Shows one row per agency of a single Proposal. Each row has the agency's label, a
 * mobile-friendly icon, the converted price and a button to go to its site. The adapter only maps
 * positions to holders. AgencyViewHolder does the lookups, using the agency string at each index
 * as the key into flightSearchData.gatesInfo and proposal.terms. Holders attach their click
 * handlers once, in init. Each bind then writes the agency key and the row position onto the
 * button as tags, so those handlers can read them at tap time.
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

class AgenciesAdapter(private val proposal: Proposal, private val flightSearchData: FlightSearchData, private val expandListener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as AgencyViewHolder, position)
    }

    /**
     * viewType is not used, so every row is built from the same ticket details layout.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): AgencyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ticket_details_item, parent, false)
        return AgencyViewHolder(view, expandListener)
    }

    override fun getItemCount(): Int {
        // A null agency list counts as empty, so the list then shows no rows.
        val agencies = proposal.agencies ?: ArrayList()
        return agencies.size
    }

    fun bindHolder(holder: AgencyViewHolder, position: Int) {
        holder.bind(proposal, flightSearchData, position)
    }

    class AgencyViewHolder(view: View, expandListener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.ViewHolder(view) {
        private val mobileIcon: ImageView? = view.findViewById<ImageView>(R.id.icMobileFriendly)
        private val agencyName: TextView? = view.findViewById<TextView>(R.id.tvAgency)
        private val priceText: TextView? = view.findViewById<TextView>(R.id.tvPrice)
        private val goButton: Button? = view.findViewById<Button>(R.id.btGoToSite)

        init {
            // The handler is attached once per holder, so it takes the position from the tag
            // written by the latest bind instead of capturing a value.
            goButton?.setOnClickListener { v ->
                expandListener?.onClick(v, false)
                val position = v?.getTag(R.id.buy_item_position)
                if (position != null) {
                    // Row 0 logs the best-price counter and every other row logs the other-price
                    // counter. A button that was never bound has no position tag and logs nothing.
                    Analytics.getInstance().logCountersSelected(if (position == 0) "full_screen_expandable_view_best_price" else "full_screen_expandable_view_other_price")
                }
            }
            mobileIcon?.setOnClickListener { v ->
                v?.context?.let {
                    ToastUtils.show(it, it.getString(R.string.mobile_friendly_info))
                }
            }
        }

        fun bind(proposal: Proposal, flightSearchData: FlightSearchData, position: Int) {
            val agency = proposal.agencies?.get(position)
            if (agency != null) {
                val agencyInfo = flightSearchData.gatesInfo?.get(agency)
                val gateLabel = agencyInfo?.label
                val isMobileFriendly = agencyInfo?.mobileVersion ?: false
                var price: String? = null
                // The name view's context supplies the saved currency code, so the price is
                // formatted only when that view exists. The price text ends up null when the view
                // is missing, or when the agency has no terms or no unified price.
                agencyName?.context?.let { context ->
                    proposal.terms?.get(agency)?.unifiedPrice?.let { unifiedPrice ->
                        price = CurrencyUtils.formatConverted(unifiedPrice, CurrencyUtils.getSavedCurrencyCode(context), flightSearchData.currencyRates)

                    }
                }

                mobileIcon?.visibility = if (isMobileFriendly) View.VISIBLE else View.GONE
                agencyName?.text = gateLabel
                priceText?.text = price
                // The agency key goes into the default tag and the position into a keyed tag, so
                // neither overwrites the other.
                goButton?.tag = agency
                goButton?.setTag(R.id.buy_item_position, position)
            }
        }
    }
}
