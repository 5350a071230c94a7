/*
 * Editable list of multi-city search segments, each shown as a ComplexSegmentView and backed by a
 * ComplexSearchSegment. segmentViews and segmentModels are parallel lists indexed alike, and each
 * view's tag holds its current index, which click callbacks report. Adding, removing, clearing and
 * restoring segments update these lists and then call refreshSegmentStates, which decides which
 * views allow removal. Changes are reported to the ComplexParamsListener when one is set, and size
 * changes go to a separate SizeChangeListener.
 */
package com.obnodex.android.ui.view.complex_search;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obnodex.android.R;
import com.obnodex.android.ui.search.ComplexSearchSegment;

import java.util.ArrayList;
import java.util.List;

public class ComplexParamsView extends FrameLayout implements ComplexSegmentView.SegmentClickListener {

	private LinearLayout segmentContainer;
	private Button addButton;

	/**
	 * Kept in the same order as segmentModels, so index i in one matches index i in the other and
	 * the Integer tag on the view.
	 */
	private final List<ComplexSegmentView> segmentViews;
	private final List<ComplexSearchSegment> segmentModels;

	private ComplexParamsListener listener;

	private SizeChangeListener sizeListener;
	/**
	 * -1 means no origin has been recorded yet. The first shaken view's X is stored and reused for
	 * every later shake.
	 */
	private float shakeOriginX = -1;

	public ComplexParamsView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.complex_search_params_view, this, true);
		segmentViews = new ArrayList<>();
		segmentModels = new ArrayList<>();
	}

	public ComplexParamsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.complex_search_params_view, this, true);
		segmentViews = new ArrayList<>();
		segmentModels = new ArrayList<>();
	}

	public ComplexParamsView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.complex_search_params_view, this, true);
		segmentViews = new ArrayList<>();
		segmentModels = new ArrayList<>();
	}

	public void setSizeListener(SizeChangeListener listener) {
		sizeListener = listener;
	}

	@Override
	public void onSegmentBlockClick(ComplexSegmentView segmentView, int segmentType) {
		if (listener != null) {
			// The tag is the Integer set by addSegmentView or reindexSegments, so it tracks the
			// view's position after removals. The listener receives the segment type first and
			// this index second.
			int toIndex = (int) segmentView.getTag();
			listener.onSegmentIndexChanged(segmentType, toIndex);
		}
	}

	@Override
	public void onSegmentRemoved(int segmentIndex) {
		// With more than two segments the segment is dropped. With exactly two it is cleared
		// instead, so this path never takes the list below two entries.
		if (segmentViews.size() > 2) {
			removeSegment(segmentIndex, segmentModels.get(segmentIndex));
		} else if (segmentViews.size() == 2) {
			deselectSegment(segmentIndex);
			segmentViews.get(segmentIndex).setRemoveEnabled(false);
		}
		// Any removal or clearing frees a slot, so the add button is re-enabled unconditionally.
		addButton.setEnabled(true);
		refreshSegmentStates();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		segmentContainer = (LinearLayout) findViewById(R.id.ll_complex_search_segments);
		addButton = (Button) findViewById(R.id.btn_complex_search_add);
		addButton.setOnClickListener(v -> onAddClicked(v));
	}

	private void onAddClicked(View v) {
		// Requires at least one existing segment. The new segment starts from the last segment's
		// destination, with its other two fields null.
		if (segmentViews.size() < 8) {
			ComplexSearchSegment lastSegment = segmentModels.get(segmentModels.size() - 1);
			ComplexSearchSegment newSegment = new ComplexSearchSegment(lastSegment.getDestination(), null, null);
			addSegmentView(segmentViews.size(), newSegment);
			if (listener != null) {
				listener.onSegmentFilled(this, segmentViews.get(segmentViews.size() - 1), segmentViews.size() - 1, segmentModels
						.get(segmentViews.size() - 1));
			}
		}
		// Runs whether or not a segment was added above.
		autofillSecondSegment(segmentModels);
		if (segmentViews.size() == 8) {
			addButton.setEnabled(false);
		}
		refreshSegmentStates();
	}

	private void autofillSecondSegment(List<ComplexSearchSegment> segmentModels) {
		// Applies only when there are exactly three segments, for example right after the third is
		// added. If the first segment has both ends and the second has no origin, the second's
		// origin is set to the first's destination in both model and view, and the listener hears
		// it through onSegmentAdded.
		if (segmentModels.size() == 3) {
			ComplexSearchSegment firstSegment = segmentModels.get(0);
			ComplexSearchSegment secondSegment = segmentModels.get(1);
			if (firstSegment.getOrigin() != null && firstSegment.getDestination() != null && secondSegment.getOrigin() == null) {
				secondSegment.setOrigin(firstSegment.getDestination());
				segmentViews.get(1).setOrigin(secondSegment.getOrigin().getIata(), secondSegment.getOrigin().getCityName(), false);
				if (listener != null) {
					listener.onSegmentAdded(this, segmentViews.get(1), 1, segmentModels.get(1));
				}
			}
		}
	}

	public void setSegments(List<ComplexSearchSegment> segments) {
		for (ComplexSegmentView segment : segmentViews) {
			segmentContainer.removeView(segment);
		}
		segmentViews.clear();
		segmentModels.clear();
		for (int i = 0; i < segments.size(); i++) {
			ComplexSearchSegment segment = segments.get(i);
			// The lists were just cleared, so each call finds no view at index i and appends a new
			// segment view.
			restoreSegment(i, segment);
		}
		refreshSegmentStates();
		// Eight segments disables adding, and any fewer leaves it enabled.
		addButton.setEnabled(segmentViews.size() != 8);
	}

	private void refreshSegmentStates() {
		// With two segments a view can be removed only if it has content, since removal would only
		// clear it. With more segments, every view allows removal.
		if (segmentViews.size() == 2) {
			for (ComplexSegmentView segmentView : segmentViews) {
				segmentView.setRemoveEnabled(!segmentView.isEmpty());
			}
		} else {
			for (ComplexSegmentView segmentView : segmentViews) {
				segmentView.setRemoveEnabled(true);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w , int h , int oldw , int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			sizeListener.onChanged(this);
		}
	}

	private void restoreSegment(int i , ComplexSearchSegment segment) {
		ComplexSegmentView segmentView = i < segmentViews.size() ? segmentViews.get(i) : null;
		if (i < segmentModels.size() && segmentModels.get(i) != null && segmentView != null) {
			if (segment.getOrigin() != null) {
				segmentView.setOrigin(segment.getOrigin().getIata(), segment.getOrigin().getCityName(), false);
			}
			if (segment.getDestination() != null) {
				segmentView.setDestination(segment.getDestination().getIata(), segment.getDestination().getCityName(), false);
			}
			if (segment.getDate() != null) {
				segmentView.setDate(segment.getDisplayDate(), false);
			}
		} else {
			addSegmentView(i, segment);
		}
	}

	private void deselectSegment(int i) {
		// The view and its model are both reset, then reported through onSegmentAdded with the
		// emptied model.
		segmentViews.get(i).clearFields(false);
		segmentModels.get(i).reset();
		if (listener != null) {
			listener.onSegmentAdded(this, segmentViews.get(i), i, segmentModels.get(i));
		}
	}

	private void addSegmentView(int i , ComplexSearchSegment segment) {
		ComplexSegmentView segmentView = new ComplexSegmentView(getContext());
		if (segment.getOrigin() != null) {
			segmentView.setOrigin(segment.getOrigin().getIata(), segment.getOrigin().getCityName(), false);
		}
		if (segment.getDestination() != null) {
			segmentView.setDestination(segment.getDestination().getIata(), segment.getDestination().getCityName(), false);
		}
		if (segment.getDate() != null) {
			segmentView.setDate(segment.getDisplayDate(), false);
		}
		// The view goes in at index i but the model is appended. Both callers pass i equal to the
		// current size, which keeps the two lists aligned.
		segmentViews.add(i, segmentView);
		segmentView.setOnBlockClickListener(this);
		segmentView.setTag(i);
		// Inserted before the container's last child, so whatever child is last stays at the end.
		segmentContainer.addView(segmentView, segmentContainer.getChildCount() - 1);
		segmentModels.add(segment);
	}

	private void removeSegment(int i , ComplexSearchSegment segment) {
		ComplexSegmentView view = segmentViews.get(i);
		segmentContainer.removeView(view);
		segmentViews.remove(i);
		segmentModels.remove(i);
		// Tags after the removed index shift down by one. For example, removing index 1 of four
		// retags the remaining views 0, 1, 2.
		reindexSegments();
		if (listener != null) {
			listener.onSegmentRemoved(this, i);
		}
	}

	private void reindexSegments() {
		int index = 0;
		for (ComplexSegmentView view : segmentViews) {
			view.setTag(index);
			index++;
		}
	}

	public ComplexParamsListener getListener() {
		return listener;
	}

	public void setListener(ComplexParamsListener listener) {
		this.listener = listener;
	}

	public void shakeSegmentAt(int index) {
		if (index < 0 || index >= segmentViews.size()) {
			return;
		}
		shakeView(segmentViews.get(index));
	}

	// shakes the view horizontally around its original position
	private void shakeView(View v) {
		if (v == null) {
			return;
		}
		if (shakeOriginX == -1) {
			shakeOriginX = v.getX();
		}

		// The offset is 3% of the width, so a 400 px view moves 12 px left and right twice and
		// returns to the origin over 800 ms.
		float difference = v.getWidth() * 0.03F;
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.X,
				shakeOriginX,
				shakeOriginX - difference,
				shakeOriginX + difference,
				shakeOriginX - difference,
				shakeOriginX + difference,
				shakeOriginX);

		animator.setDuration(800);
		animator.start();
	}


	public interface SizeChangeListener {
		void onChanged(ComplexParamsView view);
	}

	public interface ComplexParamsListener {
		void onSegmentIndexChanged(int clickedSegment , int oldSegment);

		void onSegmentRemoved(ComplexParamsView complexParamsView , int removedSegment);

		void onSegmentAdded(ComplexParamsView complexParamsView , ComplexSegmentView segmentView , int index , ComplexSearchSegment model);

		void onSegmentFilled(ComplexParamsView complexParamsView , ComplexSegmentView segmentView , int index , ComplexSearchSegment model);
	}

}
