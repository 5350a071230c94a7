/*
 * Shows an indeterminate spinner inflated from a layout into this RelativeLayout. The spinner is
 * tinted from a style attribute read at construction. Each constructor that does work reads the
 * attributes before setting up the view, because the tint choice depends on indicatorStyle.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;

/**
 * A view containing a progress indicator (spinner) and can be positioned using standard layouts
 */
public class ActivityIndicator extends RelativeLayout {

	private int indicatorStyle;

	public ActivityIndicator(Context context) {
		// Passing null attrs makes every styled attribute take its default, so indicatorStyle
		// stays 0 and the spinner gets the accent tint.
		this(context, null);
	}

	public ActivityIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		setUpView(context);
	}

	public ActivityIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
		setUpView(context);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, ViewIds.Styleables.ActivityIndicator);
		// Reads index 1 of the ActivityIndicator styleable, defaulting to 0. The TypedArray is
		// recycled right after and must not be read again.
		indicatorStyle = a.getInt(1, 0);
		a.recycle();
	}

	protected void setUpView(Context c) {
		LayoutInflater.from(c)
					  .inflate(R.layout.activity_indicator, this, true);
		ProgressBar bar = findViewById(R.id.pb_activity_indicator_animated);
		// style 2 draws a white indicator, any other style uses the accent color
		if (indicatorStyle == 2) {
			bar.getIndeterminateDrawable()
			   .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		} else {
			// SRC_IN keeps the drawable's shape and alpha and replaces only its color.
			bar.getIndeterminateDrawable()
			   .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
		}
	}
}
