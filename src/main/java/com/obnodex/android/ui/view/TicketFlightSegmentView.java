/*
 * Renders one flight leg of a ticket: airline logo, carrier name and flight number, IATA codes
 * that show airport names on tap, times, dates, cities and leg duration. bind reads the core
 * search model and bindProgressive reads the progressive-search model. Both do the same steps on
 * the same child views, which onFinishInflate looks up and which must exist before either is
 * called. A missing airport falls back to the IATA code for the city and to no toast for the name,
 * and a missing airline falls back to a generic flight label. Raw times and dates are parsed and
 * redisplayed in UTC using formats created fresh on each call.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnodex.android.R;
import com.obnodex.android.logo.AirlineLogoLoader;
import com.obnodex.android.logo.request.AirlineLogoRequest;
import com.obnodex.android.progressivesearch.model.pojo.Airline;
import com.obnodex.android.progressivesearch.model.pojo.Airport;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.DurationFormatter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;

public class TicketFlightSegmentView extends RelativeLayout {

    private ImageView carrierLogo;
    private TextView flightInfoView;
    private TextView departureIataView;
    private TextView arrivalIataView;
    private TextView departureTimeView;
    private TextView arrivalTimeView;
    private TextView durationView;
    private TextView departureCityView;
    private TextView arrivalCityView;
    private TextView departureDateView;
    private TextView arrivalDateView;


    public TicketFlightSegmentView(Context context) {
        super(context);
    }

    public TicketFlightSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketFlightSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        carrierLogo = findViewById(R.id.carrier_logo);
        flightInfoView = findViewById(R.id.flightInfo);
        departureIataView = findViewById(R.id.departureIata);
        arrivalIataView = findViewById(R.id.arrivalIata);
        departureTimeView = findViewById(R.id.departureTime);
        arrivalTimeView = findViewById(R.id.arrivalTime);
        durationView = findViewById(R.id.duration);
        departureCityView = findViewById(R.id.departureCity);
        arrivalCityView = findViewById(R.id.arrivalCity);
        departureDateView = findViewById(R.id.departureDate);
        arrivalDateView = findViewById(R.id.arrivalDate);
    }

    public void bind(Map<String, AirlineData> airlines, Map<String, AirportData> airports, Flight segment) {
        // Either lookup may return null; the code below handles that case rather than requiring
        // every segment's airports to be in the map.
        AirportData departureAirport = airports.get(segment.getDeparture());
        AirportData arrivalAirport = airports.get(segment.getArrival());

        loadAirlineLogo(segment, carrierLogo);
        // One drawable is shared by both codes: it sits after the departure code and before the
        // arrival code, marking both as tappable.
        Drawable infoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_info_outline_black_14dp);

        departureIataView.setText(segment.getDeparture());
        departureIataView.setCompoundDrawablesWithIntrinsicBounds(null, null, infoDrawable, null);
        // The handler captures the airport looked up in this call; a later bind replaces it with a
        // handler for the new airport.
        departureIataView.setOnClickListener(v -> showDepartureName(departureAirport, v));

        arrivalIataView.setText(segment.getArrival());
        arrivalIataView.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null);
        arrivalIataView.setOnClickListener(v -> showArrivalName(arrivalAirport, v));

        // Raw times are read as "HH:mm" and raw dates as "yyyy-MM-dd". The parsers and the display
        // formats are all pinned to UTC, so a parse-then-format round trip keeps the given clock
        // value instead of shifting it by the device zone.
        SimpleDateFormat fromServerTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fromServerDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone utcTimeZone = TimeZone.getTimeZone("Etc/UTC");
        fromServerTimeFormat.setTimeZone(utcTimeZone);
        fromServerDateFormat.setTimeZone(utcTimeZone);

        // For example, "14:30" shows as 14:30 on a 24-hour device and otherwise as 02:30 followed
        // by the AM/PM marker from the DateUtils symbols.
        departureTimeView.setText(DateUtils.reformat(segment.getDepartureTime(), fromServerTimeFormat, getTimeFormat()));
        arrivalTimeView.setText(DateUtils.reformat(segment.getArrivalTime(), fromServerTimeFormat, getTimeFormat()));

        // Dates are reparsed from year-month-day into the day, short month and weekday form built
        // by getDateFormat.
        departureDateView.setText(DateUtils.reformat(segment.getDepartureDate(), fromServerDateFormat, getDateFormat()));
        arrivalDateView.setText(DateUtils.reformat(segment.getArrivalDate(), fromServerDateFormat, getDateFormat()));

        durationView.setText(DurationFormatter.format(getContext(), segment.getDuration()));

        String departureCity;
        // If the airport or its city is missing, the departure IATA code itself is shown in the
        // city field.
        if (departureAirport == null || departureAirport.getCity() == null) {
            departureCity = segment.getDeparture();
        } else {
            departureCity = departureAirport.getCity();
        }
        departureCityView.setText(departureCity);

        String arrivalCity;
        if (arrivalAirport == null || arrivalAirport.getCity() == null) {
            arrivalCity = segment.getArrival();
        } else {
            arrivalCity = arrivalAirport.getCity();
        }
        arrivalCityView.setText(arrivalCity);

        String airlineName;
        // The carrier is checked before the lookup, so a null carrier never reaches the map and
        // gets the generic ticket_flight_text label.
        if (segment.getOperatingCarrier() == null || airlines.get(segment.getOperatingCarrier()) == null) {
            airlineName = getResources().getString(R.string.ticket_flight_text);
        } else {
            airlineName = airlines.get(segment.getOperatingCarrier()).getName();
        }
        // The carrier code and dash are added only when a carrier is present: carrier AB with
        // number 123 gives the name followed by "AB-123", and a null carrier gives the label
        // followed by "123".
        flightInfoView.setText(new StringBuilder().append(airlineName).append(" ").append(segment.getOperatingCarrier() == null ? "" : segment.getOperatingCarrier() + "-").append(segment.getNumber()).toString());
    }

    /**
     * Shows a toast only when a name exists; a null airport or an empty name makes the tap silent.
     */
    private void showDepartureName(AirportData departureAirport, View v) {
        String airportName = "";
        if (departureAirport != null && departureAirport.getName() != null) {
            airportName = departureAirport.getName();
        }
        if (!TextUtils.isEmpty(airportName)) {
            Toast.makeText(getContext(), airportName, Toast.LENGTH_SHORT).show();
        }
    }

    private void showArrivalName(AirportData airport, View v) {
        String airportName = "";
        if (airport != null && airport.getName() != null) {
            airportName = airport.getName();
        }
        if (!TextUtils.isEmpty(airportName)) {
            Toast.makeText(getContext(), airportName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Repeats the steps of bind for the progressive-search model, whose maps are HashMaps and
     * whose Airport and Airline types replace the core ones.
     */
    public void bindProgressive(HashMap<String, Airline> airlines, HashMap<String, Airport> airports, com.obnodex.android.progressivesearch.model.pojo.Flight segment) {
        Airport departureAirport = airports.get(segment.getDeparture());
        Airport arrivalAirport = airports.get(segment.getArrival());

        loadAirlineLogo(segment, carrierLogo);
        Drawable infoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_info_outline_black_14dp);

        departureIataView.setText(segment.getDeparture());
        departureIataView.setCompoundDrawablesWithIntrinsicBounds(null, null, infoDrawable, null);
        departureIataView.setOnClickListener(v -> showDepartureName(departureAirport, v));

        arrivalIataView.setText(segment.getArrival());
        arrivalIataView.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null);
        arrivalIataView.setOnClickListener(v -> showArrivalName(arrivalAirport, v));

        SimpleDateFormat fromServerTimeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fromServerDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone utcTimeZone = TimeZone.getTimeZone("Etc/UTC");
        fromServerTimeFormat.setTimeZone(utcTimeZone);
        fromServerDateFormat.setTimeZone(utcTimeZone);

        departureTimeView.setText(DateUtils.reformat(segment.getDepartureTime(), fromServerTimeFormat, getTimeFormat()));
        arrivalTimeView.setText(DateUtils.reformat(segment.getArrivalTime(), fromServerTimeFormat, getTimeFormat()));

        departureDateView.setText(DateUtils.reformat(segment.getDepartureDate(), fromServerDateFormat, getDateFormat()));
        arrivalDateView.setText(DateUtils.reformat(segment.getArrivalDate(), fromServerDateFormat, getDateFormat()));

        durationView.setText(DurationFormatter.format(getContext(), segment.getDuration()));

        String departureCity;
        if (departureAirport == null || departureAirport.getCity() == null) {
            departureCity = segment.getDeparture();
        } else {
            departureCity = departureAirport.getCity();
        }
        departureCityView.setText(departureCity);

        String arrivalCity;
        if (arrivalAirport == null || arrivalAirport.getCity() == null) {
            arrivalCity = segment.getArrival();
        } else {
            arrivalCity = arrivalAirport.getCity();
        }
        arrivalCityView.setText(arrivalCity);

        // Unlike bind, the lookup runs before the null check. HashMap accepts a null key, and a
        // null carrier still ends on the generic label through the check below.
        Airline airline = airlines.get(segment.getOperatingCarrier());
        String airlineName;
        if (segment.getOperatingCarrier() == null || airline == null) {
            airlineName = getResources().getString(R.string.ticket_flight_text);
        } else {
            airlineName = airline.getName();
        }

        flightInfoView.setText(new StringBuilder().append(airlineName).append(" ").append(segment.getOperatingCarrier() == null ? "" : segment.getOperatingCarrier() + "-").append(segment.getNumber()).toString());
    }

    /**
     * Overload for the progressive Airport type with the same rule: a toast appears only for a
     * non-empty name.
     */
    private void showDepartureName(Airport airport, View v) {
        String airportName = "";
        if (airport != null && airport.getName() != null) {
            airportName = airport.getName();
        }
        if (!TextUtils.isEmpty(airportName)) {
            Toast.makeText(getContext(), airportName, Toast.LENGTH_SHORT).show();
        }
    }

    private void showArrivalName(Airport airport, View v) {
        String airportName = "";
        if (airport != null && airport.getName() != null) {
            airportName = airport.getName();
        }
        if (!TextUtils.isEmpty(airportName)) {
            Toast.makeText(getContext(), airportName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a logo request sized from the airline_logo dimensions and hands it to a new
     * AirlineLogoLoader. Every loading callback is empty, so success or failure changes nothing
     * else in this view.
     */
    private void loadAirlineLogo(Flight flight, ImageView carrierLogo) {
        AirlineLogoRequest request = new AirlineLogoRequest();

        request.setContext(getContext());
        request.setAirlineCode(flight.getOperatingCarrier());
        request.setImageView(carrierLogo);
        request.setWidth(getResources().getDimensionPixelSize(R.dimen.airline_logo_width));
        request.setHeight(getResources().getDimensionPixelSize(R.dimen.airline_logo_height));
        request.setLoadingListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        AirlineLogoLoader loader = new AirlineLogoLoader();
        loader.load(request);
    }

    /**
     * Overload for the progressive Flight type; the request is built the same way.
     */
    private void loadAirlineLogo(com.obnodex.android.progressivesearch.model.pojo.Flight flight, ImageView carrierLogo) {
        AirlineLogoRequest request = new AirlineLogoRequest();

        request.setContext(getContext());
        request.setAirlineCode(flight.getOperatingCarrier());
        request.setImageView(carrierLogo);
        request.setWidth(getResources().getDimensionPixelSize(R.dimen.airline_logo_width));
        request.setHeight(getResources().getDimensionPixelSize(R.dimen.airline_logo_height));
        request.setLoadingListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        AirlineLogoLoader loader = new AirlineLogoLoader();
        loader.load(request);
    }

    /**
     * Returns a new instance on each call, using the locale from DateUtils and the UTC zone, and
     * prints the day number, abbreviated month and abbreviated weekday.
     */
    private SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("d MMM, EE", DateUtils.getLocale(getContext()));
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return format;
    }

    private SimpleDateFormat getTimeFormat() {
        SimpleDateFormat timeFormat;
        // Devices not set to 24-hour time get "hh:mma" with AM/PM symbols from DateUtils, while
        // 24-hour devices get "HH:mm". Both use UTC to match the parser.
        if (!DateFormat.is24HourFormat(getContext())) {
            timeFormat = new SimpleDateFormat("hh:mma");
            timeFormat.setDateFormatSymbols(DateUtils.getDateFormatSymbols());
        } else {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

        return timeFormat;
    }
}
