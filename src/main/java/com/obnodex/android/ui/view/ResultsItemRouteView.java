/*
 * Renders one leg of a search-result row by collapsing a list of flight segments into the first
 * departure and the last arrival, local times, optional dates, a stop count, the total duration
 * and the first segment's carrier logo, which is loaded over the network. Child views are looked
 * up once after inflation, so the bind methods work only on an inflated instance. The two bind
 * methods lay out the same views for two different flight models and differ in the Utils helper
 * they use for duration.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnodex.android.R;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.DurationFormatter;
import com.obnodex.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.cyvatix.core.search.object.Flight;

public class ResultsItemRouteView extends LinearLayout {

	private TextView departureTimeView;
	private TextView arrivalTimeView;
	private TextView departureIataView;
	private TextView arrivalIataView;
	private TextView stopsView;
	private TextView durationView;
	private TextView departureDateView;
	private TextView arrivalDateView;
	private ImageView airlineLogoView;
	/**
	 * Draws the route line; each bind toggles its mid-stop marker.
	 */
	private ResultsStopsView stopsIndicatorView;

	public ResultsItemRouteView(Context context) {
		super(context);
	}

	public ResultsItemRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResultsItemRouteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		departureTimeView = (TextView) findViewById(R.id.departureTime);
		arrivalTimeView = (TextView) findViewById(R.id.arrivalTime);
		departureIataView = (TextView) findViewById(R.id.departureIata);
		arrivalIataView = (TextView) findViewById(R.id.arrivalIata);
		stopsView = (TextView) findViewById(R.id.stops);
		durationView = (TextView) findViewById(R.id.duration);
		airlineLogoView = (ImageView) findViewById(R.id.airlineLogo);
		stopsIndicatorView = (ResultsStopsView) findViewById(R.id.stopsIndicator);
		departureDateView = (TextView) findViewById(R.id.departureDate);
		arrivalDateView = (TextView) findViewById(R.id.arrivalDate);
	}

	/**
	 * Expects a non-empty list in travel order. Index 0 supplies the origin, departure date and
	 * time, and carrier, and the last index supplies the destination and arrival. An empty list
	 * throws IndexOutOfBoundsException at the first get.
	 */
	public void bindFlights(List<Flight> segments, boolean showDates) {
		if (showDates) {
			departureDateView.setVisibility(VISIBLE);
			// Dates arrive as yyyy-MM-dd and are shown as day plus short month, so day 7 of March
			// shows as 7 Mar.
			departureDateView.setText(DateUtils.formatDate(segments.get(0).getDepartureDate(), "yyyy-MM-dd", "d MMM"));
			arrivalDateView.setVisibility(VISIBLE);
			arrivalDateView.setText(DateUtils.formatDate(segments.get(segments.size() - 1).getArrivalDate(), "yyyy-MM-dd", "d MMM"));
		} else {
			// GONE rather than INVISIBLE, so the hidden dates take no space in the row.
			departureDateView.setVisibility(GONE);
			arrivalDateView.setVisibility(GONE);
		}
		// Segment times are parsed as 24-hour text, and the output follows the device's 12/24-hour
		// setting. For example, 18:05 becomes 06:05 followed by the PM marker from DateUtils'
		// symbols when the device uses 12-hour time.
		SimpleDateFormat simpleFormatIn = new SimpleDateFormat("HH:mm");
		SimpleDateFormat simpleFormatOut;
		if (!DateFormat.is24HourFormat(getContext())) {
			simpleFormatOut = new SimpleDateFormat("hh:mma");
			simpleFormatOut.setDateFormatSymbols(DateUtils.getDateFormatSymbols());
		} else {
			simpleFormatOut = new SimpleDateFormat("HH:mm");
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM", DateUtils.getLocale(getContext()));
		departureIataView.setText(segments.get(0).getDeparture());
		arrivalIataView.setText(segments.get(segments.size() - 1).getArrival());

		String localDepartureTime = DateUtils.formatTime(segments.get(0).getDepartureTime(), simpleFormatIn, simpleFormatOut);
		String localArrivalTime = DateUtils.formatTime(segments.get(segments.size() - 1).getArrivalTime(), simpleFormatIn, simpleFormatOut);

		departureTimeView.setText(localDepartureTime);
		arrivalTimeView.setText(localArrivalTime);
		// One segment means a direct flight, with no mid-stop marker and the stop label hidden.
		// Otherwise the stop count is segments minus one, so three segments give 2, which also
		// selects the plural form.
		stopsIndicatorView.setMidStopEnabled(segments.size() > 1);
		if (segments.size() > 1) {
			stopsView.setVisibility(VISIBLE);
			stopsView.setText(getResources().getQuantityString(R.plurals.stops, (segments.size() - 1), (segments.size() - 1)));
		} else {
			stopsView.setVisibility(GONE);
		}

		// Duration comes from Utils over the whole list, not from the displayed departure and
		// arrival times.
		durationView.setText(DurationFormatter.format(getContext(), Utils.getTotalFlightDuration(segments)));
		String baseURL = "https://images.kiwi.com/airlines/";
		String end = ".png";
		// The logo URL is the base path, then the icon size chosen for the screen density, then
		// the first segment's operating carrier code and .png. The grey placeholder shows until
		// Glide finishes loading.
		String iconSize = String.valueOf(Utils.getIconSizeForDensity(getContext()));
		String url = baseURL + iconSize + "/" + segments.get(0).getOperatingCarrier() + end;
		Glide.with(getContext()).load(url).placeholder(R.color.grey_B3BDBDBD).into(airlineLogoView);
	}

	/**
	 * Follows the same steps as bindFlights for the progressive-search model, with the same
	 * non-empty, in-order list requirement.
	 */
	public void bindProgressiveFlights(List<com.obnodex.android.progressivesearch.model.pojo.Flight> segments, boolean showDates) {
		if (showDates) {
			departureDateView.setVisibility(VISIBLE);
			departureDateView.setText(DateUtils.formatDate(segments.get(0).getDepartureDate(), "yyyy-MM-dd", "d MMM"));
			arrivalDateView.setVisibility(VISIBLE);
			arrivalDateView.setText(DateUtils.formatDate(segments.get(segments.size() - 1).getArrivalDate(), "yyyy-MM-dd", "d MMM"));
		} else {
			departureDateView.setVisibility(GONE);
			arrivalDateView.setVisibility(GONE);
		}
		SimpleDateFormat simpleFormatIn = new SimpleDateFormat("HH:mm");
		SimpleDateFormat simpleFormatOut;
		if (!DateFormat.is24HourFormat(getContext())) {
			simpleFormatOut = new SimpleDateFormat("hh:mma");
			simpleFormatOut.setDateFormatSymbols(DateUtils.getDateFormatSymbols());
		} else {
			simpleFormatOut = new SimpleDateFormat("HH:mm");
		}

		departureIataView.setText(segments.get(0).getDeparture());
		arrivalIataView.setText(segments.get(segments.size() - 1).getArrival());

		String localDepartureTime = DateUtils.formatTime(segments.get(0).getDepartureTime(), simpleFormatIn, simpleFormatOut);
		String localArrivalTime = DateUtils.formatTime(segments.get(segments.size() - 1).getArrivalTime(), simpleFormatIn, simpleFormatOut);

		departureTimeView.setText(localDepartureTime);
		arrivalTimeView.setText(localArrivalTime);
		stopsIndicatorView.setMidStopEnabled(segments.size() > 1);
		if (segments.size() > 1) {
			stopsView.setVisibility(VISIBLE);
			stopsView.setText(getResources().getQuantityString(R.plurals.stops, (segments.size() - 1), (segments.size() - 1)));
		} else {
			stopsView.setVisibility(GONE);
		}

		// This model's total uses getTotalTravelTime instead of the getTotalFlightDuration helper
		// used by bindFlights.
		durationView.setText(DurationFormatter.format(getContext(), Utils.getTotalTravelTime(segments)));

		String baseURL = "https://images.kiwi.com/airlines/";
		String end = ".png";
		String iconSize = String.valueOf(Utils.getIconSizeForDensity(getContext()));
		// The logo again comes from the first segment's operating carrier, not from the carriers
		// of later segments.
		String url = baseURL + iconSize + "/" + segments.get(0).getOperatingCarrier() + end;
		Glide.with(getContext()).load(url).placeholder(R.color.grey_B3BDBDBD).into(airlineLogoView);
	}
}
