/*
 * A route line drawing made of departure, middle and arrival stop icons joined by line segments,
 * inflated from its own layout in every constructor. The only change after setup is whether the
 * middle stop is shown.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnodex.android.R;

public class ResultsStopsView extends FrameLayout {

	private ImageView depStopView, midStopView, arrStopView;
	private View startLineView, midLineView, endLineView;

	public ResultsStopsView(Context context) {
		super(context);
		setupViews(context);
	}

	public ResultsStopsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	public ResultsStopsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}

	private void setupViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.results_stops_view_layout, this, true);

		midStopView = (ImageView) findViewById(R.id.midStop);
		depStopView = (ImageView) findViewById(R.id.depStop);
		arrStopView = (ImageView) findViewById(R.id.arrStop);

		midLineView = findViewById(R.id.midLine);
		startLineView = findViewById(R.id.startLine);
		endLineView = findViewById(R.id.endLine);
	}

	public void setMidStopEnabled(boolean enabled) {
		// When enabled, the middle icon is shown and the middle line is removed from layout; when
		// disabled, the icon keeps its space but is hidden and the line is shown. The outer stops
		// and lines are never changed here.
		midStopView.setVisibility(enabled ? VISIBLE : INVISIBLE);
		midLineView.setVisibility(enabled ? GONE : VISIBLE);

	}
}
