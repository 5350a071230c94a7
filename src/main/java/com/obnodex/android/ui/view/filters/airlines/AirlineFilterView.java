package com.obnodex.android.ui.view.filters.airlines;

import android.content.Context;
import android.widget.RatingBar;

import com.obnodex.android.R;

import ru.cyvatix.filter.view.FilterItemView;

/**
 * Filter row of an airline: the checkable name with the airline's rating below it.
 */
public class AirlineFilterView extends FilterItemView {

	private RatingBar ratingBar;

	public AirlineFilterView(Context context) {
		super(context);
	}

	@Override
	protected void setUpView(Context context) {
		super.setUpView(context);
		importStub.setLayoutResource(R.layout.view_legacy_filter_airline);
		ratingBar = (RatingBar) importStub.inflate();
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}
}
