/*
 * Shows every proposal key except the first as a row with a mobile-friendly icon, an agency label,
 * a formatted price and a buy button. RecyclerView calls onCreateViewHolder, which inflates the
 * shared item layout into an OtherPriceHolder, then onBindViewHolder, which turns adapter position
 * p into key index p + 1 and passes that key with the ProposalManager to the holder. The holder
 * looks up the gate for the key to fill the icon and label, and asks the manager for the price.
 * The listener given to the adapter is shared by every holder and fired from the buy button.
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

class OtherPricesAdapter(private val proposalManager: ProposalManager,
                         private val listener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as OtherPriceHolder, position)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): OtherPriceHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ticket_details_item, parent, false)
        return OtherPriceHolder(view, listener)
    }

    // The first key is left out, so positions are shifted by one.
    override fun getItemCount(): Int {
        val size = proposalManager?.keys?.size ?: 0
        // With four keys this gives three rows; with one key or none it gives zero, so the count
        // never goes negative.
        return if (size > 1) size - 1 else 0
    }

    fun bindHolder(holder: OtherPriceHolder, position: Int) {
        // Row 0 binds keys[1], row 1 binds keys[2], and so on; if keys is null the holder gets a
        // null key and clears itself.
        holder.bind(proposalManager.keys?.get(position + 1), proposalManager)
    }

    class OtherPriceHolder(itemView: View, listener: TicketDetailsFragment.ViewToggleListener?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is nullable and every use is a safe call, so a layout without one of these ids
         * simply leaves that part out.
         */
        private val mobileIcon: ImageView?
        private val agencyView: TextView?
        private val priceView: TextView?
        private val buyButton: Button?

        init {
            mobileIcon = itemView.findViewById(R.id.icMobileFriendly)
            agencyView = itemView.findViewById(R.id.tvAgency)
            priceView = itemView.findViewById(R.id.tvPrice)
            buyButton = itemView.findViewById(R.id.btGoToSite)

            // The listener gets the button itself, whose tag holds the key set in bind, so it can
            // tell which row was tapped.
            buyButton?.setOnClickListener { view ->
                listener?.onClick(view, false)
                Analytics.getInstance().logCountersSelected("expandable_view_other_price")
            }
            mobileIcon?.setOnClickListener { view ->
                val context = view?.context
                if (context != null) {
                    ToastUtils.show(context, context.getString(R.string.mobile_friendly_info))
                }
            }
        }

        fun bind(key: String?, proposalManager: ProposalManager) {
            if (key != null) {
                val gate = proposalManager?.gates?.get(key)
                // A missing gate makes hasMobileVersion() evaluate to null, which is not true, so
                // the icon is hidden.
                mobileIcon?.setVisibility(if (gate?.hasMobileVersion() == true) View.VISIBLE else View.GONE)
                agencyView?.setText(gate?.label)
                priceView?.setText(CurrencyUtils.formatPriceForCurrency(proposalManager.getPrice(key), priceView?.context))
            } else {
                // A null key blanks the row so a recycled holder shows no data from its earlier
                // item.
                mobileIcon?.setVisibility(View.GONE)
                agencyView?.setText(null)
                priceView?.setText(null)
            }
            // The tag is set in both branches, so a null key also clears the key left on the
            // button by a previous bind.
            buyButton?.setTag(key)
            buyButton?.setText(R.string.buy)
        }
    }
}
