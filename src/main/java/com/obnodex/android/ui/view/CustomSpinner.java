/*
 * Extends AppCompatSpinner, keeping the Context only when built with the one-argument constructor.
 * Its onDetachedFromWindow override only calls the parent.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
	/**
	 * Stays null when the view is built with either attribute-taking constructor.
	 */
	Context context = null;

	public CustomSpinner(Context context) {
		super(context);
		this.context = context;
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
