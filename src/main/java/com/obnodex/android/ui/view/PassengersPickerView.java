/*
 * Shows a plus and minus counter for one passenger type, chosen by styled attribute 0: 0 for
 * adult, 1 for child, 2 for infant. A click changes the count only when that direction is enabled,
 * but the ChangeListener is called on every click. Limits are therefore set from outside through
 * setIncreaseEnabled and setDecreaseEnabled, which also dim the disabled button. Child views are
 * bound in onFinishInflate, so the setters that touch them need inflation to be finished.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;
import com.obnodex.android.utils.Utils;

public class PassengersPickerView extends RelativeLayout {

	private ImageView decreaseButton;
	private ImageView increaseButton;
	private TextView countText;
	private int passengerType = 0;

	/**
	 * Stays null until setDefaultNumber or the first enabled click.
	 */
	private Integer count;

	public PassengersPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
					  .inflate(R.layout.passengers_picker, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.Styleables.PassengersPickerView);
		passengerType = a.getInt(0, 0);
		a.recycle();
	}

	public interface ChangeListener {
		public void onCountChanged(int count, int viewId);
	}

	private ChangeListener changeListener;

	private boolean increaseEnabled = true;
	private boolean decreaseEnabled = true;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor nothing is bound, and the view fields stay null.
		if (isInEditMode()) {
			return;
		}
		decreaseButton = findViewById(R.id.btn_decrease);
		increaseButton = findViewById(R.id.btn_increase);
		countText = findViewById(R.id.passengerCount);

		// Returning true consumes every touch, so the count text cannot be focused or edited
		// directly.
		countText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // consume touches on the count text
			}
		});

		TextView infoLabel = findViewById(R.id.infoLabel);
		// Any other type leaves the label text from the layout.
		switch (passengerType) {
			case 0:
				infoLabel.setText(R.string.pass_picker_adult);
				break;
			case 1:
				infoLabel.setText(R.string.pass_picker_child);
				break;
			case 2:
				infoLabel.setText(R.string.pass_picker_infant);
				break;
		}

		decreaseButton.setOnClickListener(this::onDecreaseClick);
		increaseButton.setOnClickListener(this::onIncreaseClick);
	}

	/**
	 * With a null count and decrease enabled, the count goes 0 and then -1; there is no lower
	 * bound here. A listener must be set before any click, or the call below throws.
	 */
	private void onDecreaseClick(View v) {
		if (decreaseEnabled) {
			if (count == null) {
				count = 0;
			}
			count--;
			countText.setText(count.toString());
		}
		// Also fires for a disabled button, reporting the unchanged count, or 0 when none is set.
		changeListener.onCountChanged(count == null ? 0 : count, getId());
	}

	private void onIncreaseClick(View v) {
		if (increaseEnabled) {
			if (count == null) {
				count = 0;
			}
			count++;
			countText.setText(count.toString());
		}
		changeListener.onCountChanged(count == null ? 0 : count, getId());
	}

	/**
	 * Does not notify the listener.
	 */
	public void setDefaultNumber(int number) {
		count = number;
		countText.setText(String.valueOf(count));
	}

	public void setOnChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setDecreaseEnabled(boolean enabled) {
		this.decreaseEnabled = enabled;
		updateButtons();
	}

	public void setIncreaseEnabled(boolean enabled) {
		this.increaseEnabled = enabled;
		updateButtons();
	}

	/**
	 * Ignores decreaseEnabled and does not notify the listener. count must be set, or unboxing
	 * throws.
	 */
	public void decrementCount() {
		count--;
		countText.setText(count.toString());
	}

	/**
	 * -1 marks the background as not yet resolved. It is looked up once from the theme on first
	 * use.
	 */
	private int backgroundRes = -1;

	public void updateButtons() {
		if (backgroundRes == -1) {
			backgroundRes = Utils.getSelectableItemBackgroundBorderlessResId(getContext());
		}

		// Disabled buttons drop to 0.3 alpha with a transparent background. Enabled ones get full
		// alpha and the borderless ripple background.
		if (increaseEnabled) {
			increaseButton.setAlpha(1.0f);
			increaseButton.setBackgroundResource(backgroundRes);
		} else {
			increaseButton.setAlpha(0.3f);
			increaseButton.setBackgroundResource(R.color.transparent);
		}

		if (decreaseEnabled) {
			decreaseButton.setAlpha(1.0f);
			decreaseButton.setBackgroundResource(backgroundRes);
		} else {
			decreaseButton.setAlpha(0.3f);
			decreaseButton.setBackgroundResource(R.color.transparent);
		}
	}
}
