/*
 * Lists every proposal key, including the first, as rows built from the same item layout as the
 * other-prices list. onCreateViewHolder inflates a ProposalHolder, and onBindViewHolder hands it
 * the whole ProposalManager and the position, so the holder reads the key itself. bind stores both
 * the key and the position on the buy button. The click handler reads the position back, forwards
 * the click to the shared listener and logs position 0 as the best price and any other position as
 * an other price.
 */
package com.obnodex.android.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.managers.ProposalManager
import com.obnodex.android.ui.editsearch.TicketDetailsFragment
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

class ProposalsAdapter(private val proposalManager: ProposalManager,
                       private val listener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ProposalHolder, position)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ProposalHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ticket_details_item, parent, false)
        return ProposalHolder(view, listener)
    }

    override fun getItemCount(): Int {
        // A null key list gives an empty list rather than an error.
        return proposalManager.keys?.size ?: 0
    }

    fun bindHolder(holder: ProposalHolder, position: Int) {
        // Unlike the other-prices adapter, no offset is applied, so position p shows keys[p].
        holder.bind(proposalManager!!, position)
    }

    class ProposalHolder(view: View, listener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.ViewHolder(view) {

        private val mobileIcon: ImageView?
        private val agencyView: TextView?
        private val priceView: TextView?
        private val buyButton: Button?

        init {
            mobileIcon = itemView.findViewById(R.id.icMobileFriendly)
            agencyView = itemView.findViewById(R.id.tvAgency)
            priceView = itemView.findViewById(R.id.tvPrice)
            buyButton = itemView.findViewById(R.id.btGoToSite)

            buyButton?.setOnClickListener { view ->
                listener?.onClick(view, false)
                // This tag is written only by bind for a non-null key; if it is absent the
                // listener still runs, but nothing is logged.
                val tag = view?.getTag(R.id.buy_item_position)
                if (tag != null) {
                    // The tag holds the boxed position Int, so only the first row, position 0,
                    // counts as the best price.
                    Analytics.getInstance().logCountersSelected(if (tag == 0) "full_screen_expandable_view_best_price" else "full_screen_expandable_view_other_price")
                }
            }
            mobileIcon?.setOnClickListener { view ->
                val context = view?.context
                if (context != null) {
                    ToastUtils.show(context, context.getString(R.string.mobile_friendly_info))
                }
            }
        }

        fun bind(proposalManager: ProposalManager, position: Int) {
            // With no key list the holder returns before touching any view.
            val keys = proposalManager.keys ?: return
            val key = keys[position]
            if (key != null) {
                val gate = proposalManager?.gates?.get(key)
                val agency = gate?.label
                var price: String? = null

                val mobile = gate?.hasMobileVersion() == true

                // The price is formatted only when agencyView has a context to format with;
                // otherwise price stays null and the price view is cleared.
                if (agencyView?.context != null) {
                    price = CurrencyUtils.formatPriceForCurrency(proposalManager.getPrice(key), agencyView?.context)
                }

                mobileIcon?.setVisibility(if (mobile) View.VISIBLE else View.GONE)
                agencyView?.setText(agency)
                priceView?.setText(price)
                buyButton?.setTag(key)
                // The position goes under its own tag id, so it sits beside the plain key tag
                // without replacing it.
                buyButton?.setTag(R.id.buy_item_position, position)
            }
        }
    }
}
