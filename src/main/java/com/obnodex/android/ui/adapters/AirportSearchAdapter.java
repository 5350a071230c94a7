/*
 * Feeds airport search results (PlaceData) to a RecyclerView, one row per place, showing its IATA
 * code, city and airport name. The caller provides the data with setPlaces, the click target with
 * setOnItemClickListener and the current search text with setQuery. Each bind stores the PlaceData
 * in the row's tag, so the click listener receives the row view and can read the place from it.
 * Text matching the query is highlighted through Utils.highlightMatch.
 */
package com.obnodex.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.R;
import com.obnodex.android.utils.Utils;

import java.util.List;

import ru.cyvatix.core.search_airports.object.PlaceData;

public class AirportSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * null until setPlaces is called. getItemCount then reports 0, so onBindViewHolder is not
     * reached while the list is null.
     */
    private List<PlaceData> places;

    private View.OnClickListener clickListener;

    /**
     * Starts as an empty string, not null, so highlighting always gets a query string even before
     * setQuery is called.
     */
    private String query = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAirportViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored: every row, whatever its type, is inflated from the same
     * select_airport_item_view layout.
     */
    public AirportViewHolder createAirportViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_airport_item_view, parent, false);
        return new AirportViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag carries the bound PlaceData, so the external listener, which only receives the
        // clicked View, can get the place back through getTag.
        holder.itemView.setTag(places.get(position));

        holder.itemView.setOnClickListener((parent) -> {
            onItemClicked(parent);
        });

        AirportViewHolder airportViewHolder = (AirportViewHolder) holder;

        airportViewHolder.iataView.setText(Utils.capitalize(places.get(position).getIata()));
        airportViewHolder.cityCountryView.setText(Utils.capitalize(places.get(position).getCityName()), TextView.BufferType.SPANNABLE);
        highlightText(Utils.capitalize(places.get(position).getCityName()), airportViewHolder.cityCountryView);

        // A null airport name marks a row that stands for any airport in a city. Such a row gets
        // the select_airport_any_airport text and a different IATA colour.
        if (places.get(position).getAirportName() == null) {
            airportViewHolder.airportNameView.setText(holder.itemView.getContext().getString(R.string.select_airport_any_airport));
            airportViewHolder.iataView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.code_color_any));
        } else {
            // The colour is set in both branches because holders are recycled. Without this, a row
            // that was once an any-airport row would keep that colour.
            airportViewHolder.iataView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.code_color_default));
            highlightText(places.get(position).getAirportName(), airportViewHolder.airportNameView);
        }

    }

    private void onItemClicked(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void highlightText(String data, TextView view) {
            Utils.highlightMatch(query, data, view, R.color.code_color_default);
    }

    @Override
    public int getItemCount() {
        if (places != null) {
            return places.size();
        }
        return 0;
    }

    /**
     * This only replaces the reference. The list is not copied and no change notification is sent
     * from here.
     */
    public void setPlaces(List<PlaceData> places) {
        this.places = places;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Inner, non-static holder that looks up the three text views once, so binding does not repeat
     * the findViewById calls.
     */
    public class AirportViewHolder extends RecyclerView.ViewHolder {
        TextView iataView;
        TextView airportNameView;
        TextView cityCountryView;

        public AirportViewHolder(View itemView) {
            super(itemView);

            iataView = (TextView) itemView.findViewById(R.id.txtv_destination_fragment_search_item_iata);
            airportNameView = (TextView) itemView.findViewById(R.id.txtv_destination_fragment_search_item_airport);
            cityCountryView = (TextView) itemView.findViewById(R.id.txtv_destination_fragment_search_item_city_country);
        }
    }
}
