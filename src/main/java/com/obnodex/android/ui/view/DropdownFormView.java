/*
 * Abstract dropdown-style form field with a fixed label read from the android:text attribute and a
 * value text that starts as getDefaultValue(). Subclasses implement setData and can replace the
 * value through setValueText.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;

public abstract class DropdownFormView<T> extends RelativeLayout {

	private TextView labelView;
	private TextView valueView;

	/**
	 * Inflates nothing, so labelView and valueView stay null with this constructor.
	 */
	public DropdownFormView(Context context) {
		super(context);
	}

	public DropdownFormView(Context context , AttributeSet attrs) {
		super(context, attrs);
		setUpViews(context);
		setAttributes(attrs);
	}

	public DropdownFormView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUpViews(context);
		setAttributes(attrs);
	}

	private void setUpViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.search_form_external_dropdown, this, true);

		labelView = (TextView) findViewById(R.id.tvLable);
		valueView = (TextView) findViewById(R.id.tvValue);
		setClickable(true);
		applyDefaultValue();
	}

	private void applyDefaultValue() {
		valueView.setText(getDefaultValue());
	}

	protected void setValueText(String text) {
		valueView.setText(text);
	}

	public abstract void setData(T data);

	/**
	 * The array holds one attribute, so index 0 is android:text. A missing attribute gives the
	 * label null text.
	 */
	public void setAttributes(AttributeSet attrs) {
		int[] attrsArray = new int[] { android.R.attr.text };

		TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray);
		CharSequence text = ta.getText(0);

		ta.recycle();
		labelView.setText(text);
	}

	/**
	 * Called from the constructor before a subclass's own field initializers have run, so an
	 * override must not rely on subclass fields.
	 */
	protected String getDefaultValue() {
		return "--";
	}
}
