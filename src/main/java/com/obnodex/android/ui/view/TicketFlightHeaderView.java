/*
 * Fills a route header with the city of the first departure and the city of the last arrival in a
 * list of flights, plus a formatted total duration. Two entry points take the same shape of input
 * from two search models: the core SearchData and the progressive FlightSearchData. When a city
 * can't be resolved, the city text is left as it was and a non-fatal exception is logged to
 * Crashlytics rather than thrown. The duration is set in every case.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.pojo.Airport;
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData;
import com.obnodex.android.utils.DurationFormatter;

import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.SearchData;

public class TicketFlightHeaderView extends RelativeLayout {


    private TextView citiesView;
    private TextView durationView;

    public TicketFlightHeaderView(Context context) {
        super(context);
    }

    public TicketFlightHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketFlightHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child text views are bound only here, so binding works only on an instance inflated from
     * XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        citiesView = findViewById(R.id.tv_cities);
        durationView = findViewById(R.id.tv_duration);
    }

    public void bindSearchData(List<Flight> flights, int duration, SearchData searchData, boolean isTwoDirectional) {
        // The route spans the whole list: for legs A to B and B to C, the header uses A's
        // departure and C's arrival. An empty list throws from get(0).
        String departureCode = flights.get(0).getDeparture();
        String arrivalCode = flights.get(flights.size() - 1).getArrival();
        Map<String, AirportData> airports = searchData.getAirports();
        if (airports.get(departureCode) != null && airports.get(arrivalCode) != null) {
            String departure = airports.get(departureCode).getCity();
            String arrival = airports.get(arrivalCode).getCity();
            // The text is the departure city, a space, the dash string resource, a space, and the
            // arrival city.
            citiesView.setText(new StringBuilder().append(departure).append(" ").append(getResources().getString(R.string.dash)).append(" ").append(arrival).toString());
        } else {
            Crashlytics.logException(new RuntimeException("Origin airport or destination airport is null"));
        }

        durationView.setText(DurationFormatter.format(getContext(), duration));
    }

    public void bindProgressiveSearchData(List<com.obnodex.android.progressivesearch.model.pojo.Flight> flights, int duration, FlightSearchData searchData) {
        String departureCode = flights.get(0).getDeparture();
        String arrivalCode = flights.get(flights.size() - 1).getArrival();

        Map<String, Airport> airports = searchData.getAirports();
        // Stricter than bindSearchData: a null airport map and empty city names also count as
        // unresolved, and each case logs its own message.
        if (airports != null) {
            Airport departureAirport = airports.get(departureCode);
            Airport arrivalAirport = airports.get(arrivalCode);
            if (departureAirport != null && !TextUtils.isEmpty(departureAirport.getCity())
                    && arrivalAirport != null && !TextUtils.isEmpty(arrivalAirport.getCity())) {
                String departure = departureAirport.getCity();
                String arrival = arrivalAirport.getCity();
                citiesView.setText(new StringBuilder().append(departure).append(" ").append(getResources().getString(R.string.dash)).append(" ").append(arrival).toString());
            } else {
                Crashlytics.logException(new RuntimeException("Origin airport or destination airport is null"));
            }
        } else {
            Crashlytics.logException(new RuntimeException("Airport is null"));
        }

        // Runs whether or not the cities were resolved.
        durationView.setText(DurationFormatter.format(getContext(), duration));
    }
}
