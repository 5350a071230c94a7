/*
 * Builds a three-tab switcher for flights, hotels and nomad from a RadioRealButtonGroup. Button
 * ids are translated into tab indices 1 to 3 for the TabListener and getSelectedTab. setSelected
 * works in the other direction by clicking the matching button. Every tab title gets the
 * HomeTabTitle text appearance.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.obnodex.android.R;

import java.util.List;

public class HomeTabView extends FrameLayout {
	private RadioRealButtonGroup tabGroup;
	@Nullable
	private TabListener tabListener;
	private RadioRealButton flightsButton;
	private RadioRealButton hotelsButton;
	private RadioRealButton nomadButton;

	public HomeTabView(@NonNull Context context) {
		super(context);
		initViews();
	}

	public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext())
					  .inflate(R.layout.view_home_tab, this, true);
		tabGroup = findViewById(R.id.rrb_home_tabs);
		// Starts with no tab checked, so getSelectedTab returns 0 until the user or setSelected
		// picks one.
		tabGroup.deselect();
		tabGroup.setOnPositionChangedListener((RadioRealButton button, int currentPosition, int lastPosition) -> {
			onTabPositionChanged(button, currentPosition, lastPosition);
		});
		flightsButton = findViewById(R.id.rb_flights);
		hotelsButton = findViewById(R.id.rb_hotels);
		nomadButton = findViewById(R.id.rb_nomad);

		styleTabTitles();
	}

	private void onTabPositionChanged(RadioRealButton button, int currentPosition, int lastPosition) {
		// The index comes from the button id, not its position, so reordering buttons in the
		// layout does not change the reported tab.
		if (tabListener != null) tabListener.onTabSelected(toTabIndex(button.getId()));
	}

	private void styleTabTitles() {
		List<RadioRealButton> buttons = tabGroup.getButtons();
		for (RadioRealButton button : buttons) {
			applyTitleStyle(button.getTextView());
		}
	}

	private void applyTitleStyle(AppCompatTextView textView) {
		textView.setTextAppearance(getContext(), R.style.HomeTabTitle);
	}

	/**
	 * Returns 1 to 3 for the checked button, or 0 when none is checked.
	 */
	public int getSelectedTab() {
		if (tabGroup != null) {
			List<RadioRealButton> buttons = tabGroup.getButtons();
			for (RadioRealButton button : buttons) {
				if (button.isChecked()) {
					return toTabIndex(button.getId());
				}
			}
		}
		return 0;
	}

	public void setTabListener(@Nullable TabListener tabListener) {
		this.tabListener = tabListener;
	}

	// tab indices: 1 flights, 2 hotels, 3 nomad
	public void setSelected(int tab) {

		// Any other value, such as 0, leaves the selection unchanged.
		if (tab == 2) {
			hotelsButton.performClick();
		} else if (tab == 1) {
			flightsButton.performClick();
		} else if (tab == 3) {
			nomadButton.performClick();
		}

	}

	private int toTabIndex(int id) {
		switch (id) {
			case R.id.rb_hotels:
				return 2;
			case R.id.rb_flights:
				return 1;
			case R.id.rb_nomad:
				return 3;
			default:
				// An unknown id reports the flights tab.
				return 1;
		}
	}

	public interface TabListener {
		void onTabSelected(int index);
	}
}
