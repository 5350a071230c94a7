/*
 * A date button that shows a day number, a short month and a full weekday, with a label picked
 * from an integer type read from XML attributes. A null date string brings back the type's default
 * label and a "--" placeholder, and a date string or Date fills the three text parts.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;
import com.obnodex.android.utils.Utils;

import java.util.Date;

import ru.cyvatix.core.http.utils.CoreDateUtils;

public class SearchFormDateButton extends RelativeLayout {

	private TextView numberView, monthView, weekDayView;
	private TextView labelView;
	/**
	 * Read from the first styleable attribute, defaulting to 0; the values are listed above
	 * applyTypeLabel.
	 */
	private int type;

	public SearchFormDateButton(Context context) {
		super(context);
	}

	public SearchFormDateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTypeAttribute(context, attrs);
		setUpViews(context);
	}

	public SearchFormDateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readTypeAttribute(context, attrs);
		setUpViews(context);
	}

	private void setUpViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.search_form_date_btn, this, true);

		labelView = (TextView) findViewById(R.id.tvDateLable);
		numberView = (TextView) findViewById(R.id.tvDateNumber);
		monthView = (TextView) findViewById(R.id.tvDateMonth);
		weekDayView = (TextView) findViewById(R.id.tvDateWeekDay);

		applyTypeLabel();
		applyThemeBackground();
	}

	private void applyTypeLabel() {
		// -1 means no label matched, so for any other type the label keeps the text from the
		// layout.
		int defaultLabelRes = -1;
		// type values: 0 depart, 1 return, 6 hotel check-in, 7 hotel check-out
		switch (type) {
		case 0:
			defaultLabelRes = R.string.search_form_depart_date_default;
			break;
		case 1:
			defaultLabelRes = R.string.search_form_return_date_default;
			break;
		case 6:
			defaultLabelRes = R.string.check_in;
			break;
		case 7:
			defaultLabelRes = R.string.check_out;
			break;
		}
		if (defaultLabelRes > -1) {
			labelView.setText(defaultLabelRes);
		}
		numberView.setText("--");
	}

	private void readTypeAttribute(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.Styleables.SearchFormDateButton);
		// Index 0 of the styleable array, with default 0, so a button without the attribute acts
		// as a departure date.
		type = a.getInt(0, 0);
		a.recycle();
	}

	public void setData(String departDateStr) {
		if (departDateStr == null) {
			applyTypeLabel();
		} else {
			// The string is expected as year, month and day joined by hyphens, in that order,
			// which is the pattern parsed here.
			Date date = CoreDateUtils.parseDateString(departDateStr, "yyyy-MM-dd");

			setFromDate(date);
		}
	}

	public void setFromDate(Date date) {
		// "dd" gives a two-digit day, "MMM" a short month name and "EEEE" the full weekday name,
		// all in the device locale.
		numberView.setText(DateFormat.format("dd", date));
		monthView.setText(DateFormat.format("MMM", date));
		weekDayView.setText(DateFormat.format("EEEE", date));
	}

	public int getType() {
		return type;
	}

	@Override
	public void setEnabled(boolean enabled) {

		numberView.setEnabled(enabled);
		monthView.setEnabled(enabled);
		weekDayView.setEnabled(enabled);

		int colorId;
		if (enabled) {
			colorId = R.color.highlighted_text;
		} else {
			colorId = R.color.grey_404046;
		}
		numberView.setTextColor(ContextCompat.getColor(getContext(), colorId));
	}

	public void setTransparentBackground() {
		setBackgroundResource(R.color.transparent);
	}

	public void applyThemeBackground() {
		setBackgroundResource(Utils.getSelectableItemBackgroundResId(getContext()));
	}
}
