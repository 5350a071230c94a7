/*
 * Shows a location message or a loading indicator inside a container, with only one of the two
 * visible at a time. Clicks go to a listener wrapped around that container. The listener fires
 * only while setClickEnabled(true) is in effect, which is independent of the container's enabled
 * state set by setViewEnabled.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;

public class DestinationLocationView extends LinearLayout {

	private RelativeLayout locationContainer;
	private TextView messageText;
	private ActivityIndicator loadingIndicator;
	private Context context;
	/**
	 * Checked on every click rather than when the listener is set, so toggling it later changes
	 * what an already registered listener does.
	 */
	private boolean clickEnabled = false;

	public DestinationLocationView(Context context , AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.destination_fragment_location_view, this, true);
		this.context = context;
		messageText = (TextView) findViewById(R.id.tv_destination_fragment_location_text);
		loadingIndicator = (ActivityIndicator) findViewById(R.id.pb_destination_fragment_location_text);
		locationContainer = (RelativeLayout) findViewById(R.id.llDestinationFeagmentLocation);
		// Starts disabled. showLoading disables it again, and only setViewEnabled turns it back
		// on.
		locationContainer.setEnabled(false);
	}

	public DestinationLocationView(Context context) {
		this(context, null);
	}

	public void setMessage(String message) {
		loadingIndicator.setVisibility(GONE);
		messageText.setVisibility(VISIBLE);
		messageText.setText(message);
	}

	public void setMessageResource(int messageResource) {
		loadingIndicator.clearAnimation();
		loadingIndicator.setVisibility(GONE);
		messageText.setVisibility(VISIBLE);
		messageText.setText(context.getResources().getString(messageResource));
	}

	public void showLoading() {
		locationContainer.setEnabled(false);
		loadingIndicator.setVisibility(VISIBLE);
		messageText.setVisibility(GONE);
	}

	/**
	 * Hides and re-shows the indicator only when it is currently visible. If it is hidden or null,
	 * nothing changes.
	 */
	public void restartLoading() {
		if (loadingIndicator != null && loadingIndicator.getVisibility() == VISIBLE) {
			loadingIndicator.setVisibility(GONE);
			loadingIndicator.setVisibility(VISIBLE);
		}
	}

	/**
	 * The listener is attached to locationContainer rather than to this view, so clicks elsewhere
	 * in this layout do not reach it.
	 */
	@Override
	public void setOnClickListener(final OnClickListener listener) {
		locationContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickEnabled) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setViewEnabled(boolean enabled) {
		locationContainer.setEnabled(enabled);
	}

}
