/*
 * Shows the logos of the providers being searched, each under a shimmer effect that runs until its
 * logo has loaded. The row count and each logo address come from the data list of the
 * SearchingProvidersResponse passed in at construction. Binding starts the row's shimmer and asks
 * Glide to load the logo into the row's image, with a colour placeholder and a cross-fade.
 * ProviderImageListener, built with that row's shimmer layout, stops the shimmer once Glide
 * reports the image ready.
 */
package com.obnodex.android.progressivesearch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse

/**
 * Adapter for showing the providers being searched while the search is in progress
 */
class SearchingProvidersAdapter(private val providersResponse: SearchingProvidersResponse,
                                private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProviderViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindProvider(holder as ProviderViewHolder, position)
    }

    fun createProviderViewHolder(parent: ViewGroup, viewType: Int): ProviderViewHolder {
        // Inflates with the context given to the adapter rather than the parent's own context.
        val view = LayoutInflater.from(context).inflate(R.layout.view_flight_searching_provider_item, parent, false)
        return ProviderViewHolder(view)
    }

    fun bindProvider(holder: ProviderViewHolder, position: Int) {
        val context = holder.itemView.context
        context?.let {
            // The shimmer starts on every bind, before the logo is checked, so a row with no logo
            // address or no image view keeps shimmering.
            holder.shimmerLayout?.startShimmer()
            val logoUrl = providersResponse.data?.get(position)?.gateLogo
            if (logoUrl != null && holder.logoImage != null) {
                Glide
                        .with(context)
                        .load(logoUrl)
                        .placeholder(R.color.searchingViewBgColorLight)
                        .crossFade()
                        .listener(ProviderImageListener(holder.shimmerLayout))
                        .into(holder.logoImage);
            }
        }
    }

    override fun getItemCount(): Int {
        return providersResponse.data?.size ?: 0
    }

    /**
     * Holder for provider image
     */
    class ProviderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logoImage: ImageView? = view.findViewById(ViewIds.id.providerImg)
        val shimmerLayout: ShimmerFrameLayout? = view.findViewById(ViewIds.id.providerImgShimmer)
    }

    /**
     * Provider logo loading listener
     */
    class ProviderImageListener(private val shimmerLayout: ShimmerFrameLayout?) : RequestListener<String?, GlideDrawable> {
        override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            // Returning false leaves failure handling to Glide, and the shimmer keeps running.
            return false
        }

        override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            // Returning false lets Glide still put the loaded image on the target, so this
            // listener only stops the shimmer.
            shimmerLayout?.stopShimmer()
            return false
        }
    }
}
