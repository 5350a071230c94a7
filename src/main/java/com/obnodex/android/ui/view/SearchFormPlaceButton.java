/*
 * A place button showing a city name, a From or To label and an IATA code, with the label chosen
 * by a type read from XML attributes. A null place resets the button to its placeholders, and a
 * place fills in the city and the code.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;
import com.obnodex.android.utils.Utils;

import ru.cyvatix.core.search_airports.object.PlaceData;

public class SearchFormPlaceButton extends RelativeLayout {

	private TextView cityView, fromToView, iataView;
	/**
	 * 0 when the single-argument constructor is used, because that constructor does not read
	 * attributes.
	 */
	private int type;

	public SearchFormPlaceButton(Context context) {
		super(context);
		setUpViews(context);
	}

	public SearchFormPlaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTypeAttribute(context, attrs);
		setUpViews(context);
	}

	public SearchFormPlaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readTypeAttribute(context, attrs);
		setUpViews(context);
	}


	private void setUpViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.search_form_place_btn, this, true);

		cityView = (TextView) findViewById(R.id.tv_city);
		fromToView = (TextView) findViewById(R.id.tv_from_or_to);
		iataView = (TextView) findViewById(R.id.tv_iata);

		resetViews();
	}

	private void resetViews() {
		// type values: 0 departure place, 1 arrival place
		switch (type) {
		case 0:
			fromToView.setText(R.string.from);
			break;
		case 1:
			fromToView.setText(R.string.to);
			break;
		}
		iataView.setText("--");
		cityView.setText("");
	}

	private void readTypeAttribute(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.Styleables.SearchFormPlaceButton);
		type = a.getInt(0, 0);
		a.recycle();
	}


	public void setData(PlaceData placeData) {
		if (placeData == null) {
			resetViews();
		} else {
			// The From or To label is not touched here; only the city, capitalized by the utility,
			// and the code change.
			cityView.setText(Utils.capitalize(placeData.getCityName()));
			iataView.setText(placeData.getIata());
		}
	}

	public int getType() {
		return type;
	}

}
