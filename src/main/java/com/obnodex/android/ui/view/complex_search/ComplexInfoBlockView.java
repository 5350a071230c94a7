/*
 * Info block that shows up to three stacked lines of text or, when none is given, an icon in their
 * place. Each line is shown only for a non-null string. The block switches between the text layout
 * and the icon depending on whether any line is present. An integer block type is read from styled
 * attributes and exposed to callers.
 */
package com.obnodex.android.ui.view.complex_search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;

public class ComplexInfoBlockView extends RelativeLayout {

	private TextView topText;
	private TextView midText;
	private TextView bottomText;
	private ImageView iconView;
	/**
	 * Read from index 0 of the styleable in the two attribute constructors. The one-argument
	 * constructor leaves it 0.
	 */
	private int blockType = 0;
	private LinearLayout textLayout;

	public ComplexInfoBlockView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.complex_search_info_block_view, this, true);
	}

	public ComplexInfoBlockView(Context context , AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.complex_search_info_block_view, this, true);
		readStyleAttributes(context, attrs);
	}

	public ComplexInfoBlockView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.complex_search_info_block_view, this, true);
		readStyleAttributes(context, attrs);
	}

	public int getBlockType() {
		return blockType;
	}

	/**
	 * Called when this view is inflated from XML. It binds the child views and starts in the empty
	 * state, so the icon shows until texts arrive.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textLayout = (LinearLayout) findViewById(R.id.text_info_layout);
		topText = (TextView) findViewById(R.id.tv_top);
		midText = (TextView) findViewById(R.id.tv_mid);
		bottomText = (TextView) findViewById(R.id.tv_bottom);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		setTexts(null, null, null);
	}

	public void setTexts(String top, String mid, String bottom) {
		setTexts(top, mid, bottom, false);
	}

	public void setTexts(String top, String mid, String bottom, boolean isFakeData) {
		setTextOrHide(top, topText);
		setTextOrHide(mid, midText);
		setTextOrHide(bottom, bottomText);
		// For example, ("A", null, null) shows only the top line inside the text layout, while
		// (null, null, null) hides the text layout and shows the icon.
		if (top == null && bottom == null && mid == null) {
			setContentVisible(false);
		} else {
			setContentVisible(true);
		}
	}

	private void setTextOrHide(String text, TextView textView) {
		if (text != null) {
			textView.setVisibility(VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(GONE);
		}
	}

	public void setContentVisible(boolean isContentVisible) {
		applyContentVisibility(isContentVisible);
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden side's layout space.
	 */
	private void applyContentVisibility(boolean isContentVisible) {
		if (isContentVisible) {
			iconView.setVisibility(INVISIBLE);
			textLayout.setVisibility(VISIBLE);
		} else {
			iconView.setVisibility(VISIBLE);
			textLayout.setVisibility(INVISIBLE);
		}
	}

	private void readStyleAttributes(Context context, AttributeSet attrs) {
		TypedArray attrArray = context.obtainStyledAttributes(attrs, ViewIds.Styleables.ComplexInfoBlockView, 0, 0);
		blockType = attrArray.getInt(0, 0);
		attrArray.recycle();

	}

	/**
	 * True in the empty state set by setTexts with three nulls, or after setContentVisible(false).
	 */
	public boolean isIconVisible() {
		return iconView.getVisibility() == VISIBLE;
	}
}
