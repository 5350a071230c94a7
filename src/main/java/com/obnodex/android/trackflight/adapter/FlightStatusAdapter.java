/*
 * Binds FlightStatus entries to RecyclerView rows. Each row shows the airline name with the flight
 * number, the departure and arrival airport codes with their local times, and a carrier logo.
 * Times arrive as UTC strings and are converted using the time zone that AirlineDetails gives for
 * each airport code. All rows share one click listener and carry their list position as the view
 * tag.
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
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.trackflight.model.pojo.FlightStatus;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.Utils;

import java.util.List;

/**
 * Adapter for displaying list of Flight Status
 */

public class FlightStatusAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FlightStatus> flights;
    private int imageWidth;

    private View.OnClickListener listener;
    /**
     * Optional: when it is null, onBindViewHolder skips setting the name line.
     */
    private Airline airline;
    /**
     * Read on every bind to look up an airport's time zone by its FS code, so it must be present
     * before rows are bound.
     */
    private final AirlineDetails details;

    public FlightStatusAdapter(Context context, List<FlightStatus> flights, View.OnClickListener listener, Airline airline, AirlineDetails details) {
        this.context = context;
        this.flights = flights;
        this.listener = listener;
        this.imageWidth = Utils.getIconSizeForDensity(this.context);
        this.airline = airline;
        this.details = details;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlightStatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_flight_status_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FlightStatusViewHolder) {
            FlightStatusViewHolder viewHolder = (FlightStatusViewHolder) holder;
            FlightStatus status = flights.get(position);
            if (airline != null) {
                // For an airline name N and flight number 400, this shows "N 400".
                viewHolder.airlineNameView.setText(airline.getName() + " " + status.getFlightNumber());
            }
            // Departure is shown in the departure airport's zone and arrival in the arrival
            // airport's zone, so each time reads as local clock time at that end.
            viewHolder.departureTimeView.setText(formatTime(status.getDepartureDate().getDateUtc(), details.getAirportTimeZoneFor(status.getDepartureAirportFsCode())));
            viewHolder.departureView.setText(status.getDepartureAirportFsCode());
            viewHolder.arrivalTimeView.setText(formatTime(status.getArrivalDate().getDateUtc(), details.getAirportTimeZoneFor(status.getArrivalAirportFsCode())));
            viewHolder.arrivalView.setText(status.getArrivalAirportFsCode());

            if (!TextUtils.isEmpty(status.getCarrierFsCode())) {
                // The logo key is this flight's carrier code, not the selected airline's IATA
                // code, so a row whose carrier differs shows its own logo.
                String url = String.format(AppRemoteConfig.Companion.getAirlineLogoBaseUrl() + "%s/%s.png", imageWidth, status.getCarrierFsCode());
                Glide.with(viewHolder.logoView.getContext()).load(url).into(viewHolder.logoView);
            } else {
                // Cleared so that a recycled row does not keep the logo of the flight it showed
                // before.
                Glide.clear(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }

            // The position is stored rather than the object, so the click handler must resolve it
            // against the list this adapter was built with.
            viewHolder.itemView.setTag(position);
        }
    }

    /**
     * The quoted Z in the input pattern matches the trailing Z as literal text. The output pattern
     * H:mm prints hours without a leading zero, giving 7:05 rather than 07:05.
     */
    private String formatTime(String date, String timeZoneID) {
        String datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String readableDatePattern = "H:mm";
        return DateUtils.convertTime(date, datePattern, readableDatePattern, timeZoneID);
    }

    @Override
    public int getItemCount() {
        return flights != null ? flights.size() : 0;
    }

    public static class FlightStatusViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView arrivalView;
        TextView arrivalTimeView;
        TextView departureView;
        TextView departureTimeView;
        TextView airlineNameView;

        public FlightStatusViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_airline_image);
            arrivalView = itemView.findViewById(R.id.tv_arrival);
            arrivalTimeView = itemView.findViewById(R.id.tv_arrival_time);
            departureView = itemView.findViewById(R.id.tv_departure);
            departureTimeView = itemView.findViewById(R.id.tv_departure_time);
            airlineNameView = itemView.findViewById(R.id.tv_airline_name);
            itemView.setOnClickListener(listener);
        }
    }
}
