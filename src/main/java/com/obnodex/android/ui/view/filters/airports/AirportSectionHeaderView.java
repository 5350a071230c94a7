package com.obnodex.android.ui.view.filters.airports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnodex.android.R;

/**
 * Header above a group of airports in the airport filter (outward, inward, stop-over).
 */
public class AirportSectionHeaderView extends FrameLayout {

	private final TextView headerText;

	public AirportSectionHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_legacy_filter_section_header, this, true);
		headerText = findViewById(R.id.tvSectionHeader);
	}

	public void setHeaderText(String text) {
		headerText.setText(text);
	}
}
