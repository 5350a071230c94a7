/*
 * A dropdown form field that turns a passenger count into text, such as adult, child and infant
 * phrases joined with commas, and falls back to the dropdown's default value when all counts are
 * zero.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnodex.android.R;

import java.util.ArrayList;
import java.util.List;

import com.obnodex.android.progressivesearch.model.pojo.Passengers;

public class SearchFormPassengersButton extends DropdownFormView<Passengers> {

	public SearchFormPassengersButton(Context context) {
		super(context);
	}

	public SearchFormPassengersButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchFormPassengersButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setData(Passengers passengers) {
		int adults = passengers.getAdults();
		int children = passengers.getChildren();
		int infants = passengers.getInfants();

		String passengersLabel = getDefaultValue();
		// For example, 2 adults, 0 children and 1 infant give the adult phrase and the infant
		// phrase joined by ", ", and the zero child count is left out.
		if (adults + children + infants > 0) {
			List<String> passengersStrItems = new ArrayList<>();
			if (adults > 0) {
				passengersStrItems.add(String.format(getResources().getString(R.string.adult_count),
						String.valueOf(adults)));
			}
			if (children > 0) {
				passengersStrItems.add(String.format(getResources().getString(R.string.children_count),
						String.valueOf(children)));
			}
			if (infants > 0) {
				passengersStrItems.add(String.format(getResources().getString(R.string.infant_count),
						String.valueOf(infants)));
			}
			passengersLabel = TextUtils.join(", ", passengersStrItems);
		}
		setValueText(passengersLabel);
	}
}
