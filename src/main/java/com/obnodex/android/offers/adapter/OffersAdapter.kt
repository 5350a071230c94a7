/*
 * Binds a list of offers into recycler rows. onCreateViewHolder inflates the offer item layout and
 * wraps it in an OfferViewHolder, which attaches the shared click listener and sets the banner
 * height once per inflated view. onBindViewHolder then fills the title, the expiry text and both
 * images for a position. It also stores the Offer as the tag of the clickable parent view, so a
 * listener that receives that view can read the offer from it.
 */
package com.obnodex.android.offers.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnodex.android.R
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.utils.DateUtils

class OffersAdapter(private val offers: List<Offer>,
                    private val clickListener: View.OnClickListener, private val imageHeight: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(root: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(root.context).inflate(R.layout.view_offer_item, root, false)
        return OfferViewHolder(view, clickListener, imageHeight)
    }

    override fun getItemCount(): Int {
        return offerCount()
    }

    private fun offerCount(): Int {
        return offers.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        // Other holder types are left unbound, but onCreateViewHolder only ever creates an
        // OfferViewHolder.
        if (viewHolder is OfferViewHolder) {
            val offer = offers[i]
            val context = viewHolder.itemView.getContext()

            // Each bind overwrites the tag, so a recycled row's click refers to the offer it
            // currently shows.
            viewHolder.offerParentView?.tag = offer
            viewHolder.titleView?.text = offer.title
            viewHolder.validityView?.text = DateUtils.formatExpiresAt(context, offer.expiresAt)
            Glide.with(context).load(offer.bannerImageUrl).centerCrop().crossFade().into(viewHolder.bannerImageView)
            // Unlike the banner, the icon shows a placeholder drawable while its image loads.
            Glide.with(context).load(offer.iconImageUrl).placeholder(R.drawable.ff_image_place_holder).centerCrop().crossFade().into(viewHolder.iconView)
        }
    }

    /**
     * Views are looked up once per inflated row and may be null if the layout lacks the id, which
     * is why every use here is null-safe.
     */
    class OfferViewHolder(view: View, onItemClickListener: View.OnClickListener, height: Int) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = itemView.findViewById(R.id.tvTitle)
        val validityView: TextView? = itemView.findViewById(R.id.tvValidity)
        val bannerImageView: ImageView? = itemView.findViewById(R.id.ivBannerImage)
        val iconView: ImageView? = itemView.findViewById(R.id.ivIcon)
        val offerParentView: View? = itemView.findViewById(R.id.offerParent)
        private val offerCardView: View? = itemView.findViewById(R.id.offerCard)

        init {

            offerParentView?.setOnClickListener(onItemClickListener)

            // The height is the same for every row, so it is set here once rather than on each
            // bind; the width keeps whatever the layout defines.
            if (bannerImageView != null) {
                val params = bannerImageView.layoutParams
                params.height = height
                bannerImageView.layoutParams = params
            }
        }
    }
}
