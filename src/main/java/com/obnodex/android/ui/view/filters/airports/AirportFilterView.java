/*
 * Adds airport details to a filter row by filling importStub with a detail layout and keeping its
 * code, name, city and rating views. The setters write into those views, so they work only after
 * setUpView has run.
 */
package com.obnodex.android.ui.view.filters.airports;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnodex.android.R;

import ru.cyvatix.filter.view.FilterItemView;

/**
 * Filter row of an airport: the checkable item with the airport's code, name, city and rating.
 */
public class AirportFilterView extends FilterItemView {

	private TextView iataView;
	private TextView airportNameView;
	private TextView cityView;
	private RatingBar ratingBar;

	public AirportFilterView(Context context) {
		super(context);
	}

	@Override
	protected void setUpView(Context context) {
		// The base setup runs first, and importStub is filled after it.
		super.setUpView(context);
		importStub.setLayoutResource(R.layout.view_legacy_filter_airport);
		View details = importStub.inflate();
		// Ids are looked up in the inflated detail layout, not in the whole row.
		iataView = details.findViewById(R.id.tvFilterAirportIata);
		airportNameView = details.findViewById(R.id.tvFilterAirportName);
		cityView = details.findViewById(R.id.tvFilterAirportCity);
		ratingBar = details.findViewById(R.id.rbFilterAirportRating);
	}

	public void setRating(float rating) {
		ratingBar.setRating(rating);
	}

	public void setIata(String iata) {
		iataView.setText(iata);
	}

	public void setAirportName(String name) {
		airportNameView.setText(name);
	}

	public void setCityText(String city) {
		cityView.setText(city);
	}
}
