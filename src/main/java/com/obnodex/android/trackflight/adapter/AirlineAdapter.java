/*
 * Binds a list of Airline items to RecyclerView rows that show each airline's display name and a
 * logo loaded with Glide. Every row shares one click listener. Each bound row carries its Airline
 * as the view tag, so the listener can tell which airline was clicked. The logo width is computed
 * once per adapter from screen density and becomes part of every logo URL.
 */
package com.obnodex.android.trackflight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.Utils;

import java.util.List;

/**
 * Adapter for displaying list of Airlines
 */

public class AirlineAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Airline> airlines;
    private int imageWidth;
    private View.OnClickListener listener;

    public AirlineAdapter(Context context, List<Airline> airlines, View.OnClickListener listener) {
        this.context = context;
        this.airlines = airlines;
        // Computed once here rather than on every bind; it fills the size segment of each logo
        // URL.
        this.imageWidth = Utils.getIconSizeForDensity(this.context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AirlineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_airline_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AirlineViewHolder) {
            AirlineViewHolder viewHolder = (AirlineViewHolder) holder;
            Airline airline = airlines.get(position);
            viewHolder.nameView.setText(airline.getDisplayName());

            if (!TextUtils.isEmpty(airline.getIata())) {
                // The format puts the size and then the IATA code after the remote-config base
                // URL, so width 96 and code LH give a path ending in 96/LH.png.
                String url = String.format(AppRemoteConfig.Companion.getAirlineLogoBaseUrl() + "%s/%s.png", imageWidth, airline.getIata());
                Glide.with(viewHolder.logoView.getContext()).load(url).into(viewHolder.logoView);
            } else {
                // Rows are recycled, so without this a row reused for an airline with no IATA code
                // would keep the previous airline's logo or its pending load.
                Glide.clear(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }

            viewHolder.itemView.setTag(airline);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return airlines != null ? airlines.size() : 0;
    }

    public static class AirlineViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;

        AirlineViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_airline_name);
            logoView = itemView.findViewById(R.id.iv_airline_image);
            itemView.setOnClickListener(listener);
        }
    }
}
