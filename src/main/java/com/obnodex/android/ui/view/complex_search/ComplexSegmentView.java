/*
 * A row view that inflates its layout into itself and turns taps on its three info blocks and its
 * remove button into calls on one SegmentClickListener. Block taps report the row and the tapped
 * block's type, while a remove tap reports the row's tag as its index. The setters write texts
 * straight into the blocks, and isEmpty reads them back through their icons.
 */
package com.obnodex.android.ui.view.complex_search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnodex.android.R;

/**
 * One row of the multi-city form: origin, destination and date blocks and a remove button. The
 * row's tag is its index (set by ComplexParamsView); a block click reports the block's type
 * (0 origin, 1 destination, 2 date).
 */
public class ComplexSegmentView extends FrameLayout {

	private ComplexInfoBlockView originBlock;
	private ComplexInfoBlockView destinationBlock;
	private ComplexInfoBlockView dateBlock;
	private ImageView removeButton;
	/**
	 * Null until setOnBlockClickListener is called, and taps before then are dropped.
	 */
	private SegmentClickListener listener;

	public ComplexSegmentView(Context context) {
		super(context);
		// Attaching to this view puts the layout's children under it, so the findViewById calls
		// below can find them.
		LayoutInflater.from(context).inflate(R.layout.complex_search_segment_view, this, true);
		originBlock = findViewById(R.id.block_origin);
		destinationBlock = findViewById(R.id.block_destination);
		dateBlock = findViewById(R.id.block_date);
		removeButton = findViewById(R.id.iv_remove_segment);

		// One listener serves all three blocks; the cast holds because only those blocks get it.
		OnClickListener blockListener = v -> onBlockClick((ComplexInfoBlockView) v);
		originBlock.setOnClickListener(blockListener);
		destinationBlock.setOnClickListener(blockListener);
		dateBlock.setOnClickListener(blockListener);
		removeButton.setOnClickListener(v -> onRemoveClick());
	}

	private void onBlockClick(ComplexInfoBlockView block) {
		if (listener != null) {
			listener.onSegmentBlockClick(this, block.getBlockType());
		}
	}

	private void onRemoveClick() {
		// With a null tag nothing is reported. Any other tag must be an Integer, since the cast
		// unboxes it and throws ClassCastException otherwise.
		if (listener != null && getTag() != null) {
			listener.onSegmentRemoved((int) getTag());
		}
	}

	public void setOnBlockClickListener(SegmentClickListener listener) {
		this.listener = listener;
	}

	public void setOrigin(String iata, String cityName, boolean isFakeData) {
		// Origin and destination fill the first and third texts, while the date fills only the
		// second.
		originBlock.setTexts(iata, null, cityName, isFakeData);
	}

	public void setDestination(String iata, String cityName, boolean isFakeData) {
		destinationBlock.setTexts(iata, null, cityName, isFakeData);
	}

	public void setDate(String date, boolean isFakeData) {
		dateBlock.setTexts(null, date, null, isFakeData);
	}

	public void clearFields(boolean isFakeData) {
		originBlock.setTexts(null, null, null, isFakeData);
		destinationBlock.setTexts(null, null, null, isFakeData);
		dateBlock.setTexts(null, null, null, isFakeData);
	}

	/**
	 * True when no block shows anything.
	 */
	public boolean isEmpty() {
		// True only when all three blocks show their icon; a single block with its icon hidden
		// makes the row non-empty.
		return originBlock.isIconVisible() && destinationBlock.isIconVisible() && dateBlock.isIconVisible();
	}

	public void setRemoveEnabled(boolean enabled) {
		removeButton.setEnabled(enabled);
		// INVISIBLE rather than GONE keeps the button's space, so the blocks do not shift.
		removeButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public interface SegmentClickListener {
		void onSegmentBlockClick(ComplexSegmentView segmentView, int segmentType);

		void onSegmentRemoved(int segmentIndex);
	}
}
