/*
 * Maps values linearly onto a horizontal line inset from each edge by the padding plus the thumb
 * radius; onDraw and the touch handling share that mapping through toX and toValue. A touch picks
 * a thumb on down, moves it on each move through moveThumb, and ends the drag on up or cancel,
 * reporting to the listener at each stage. The selected values, the range and draggedThumb are the
 * state shared between drawing and touch. With a single thumb the minimum always reads as
 * rangeMin, whatever selectedMin holds.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnodex.android.R;

/**
 * A bar for choosing a value range between a minimum and a maximum. With a single thumb (the
 * default) only the maximum is chosen and the minimum stays at the start of the range. Values can
 * move in steps of 1, and the steps can be drawn as dots.
 */
public class RangeBar extends View {

	/**
	 * Callbacks of a drag; a listener overrides the ones it needs.
	 */
	public interface RangeBarChangeListener {
		/**
		 * On touch down this is called first, then onTouchStarted, both before the thumb first
		 * moves.
		 */
		default void onStartTracking() {
		}

		default void onTouchStarted() {
		}

		/**
		 * The values while the thumb moves.
		 */
		default void onRangeChanged(RangeBar bar, Double minValue, Double maxValue) {
		}

		/**
		 * The values when the thumb is let go.
		 */
		default void onStopTracking(RangeBar bar, Double minValue, Double maxValue) {
		}

		/**
		 * Called right after onStopTracking with the same values.
		 */
		default void onRangeFinished(RangeBar bar, Double minValue, Double maxValue) {
		}
	}

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float padding;

	private double rangeMin = 0;
	private double rangeMax = 100;
	private double selectedMin = 0;
	private double selectedMax = 100;
	private boolean singleThumb = true;
	private boolean useSteps;
	private boolean showStepsAsDots;
	/**
	 * The thumb being dragged: -1 none, 0 minimum, 1 maximum.
	 */
	private int draggedThumb = -1;
	/**
	 * One listener at a time; a new one replaces the old, and null means no callbacks.
	 */
	private RangeBarChangeListener listener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		thumbRadius = dp(10);
		padding = dp(16);
		linePaint.setColor(ContextCompat.getColor(context, R.color.grey_d8d8d8));
		linePaint.setStrokeWidth(dp(3));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		activePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
		activePaint.setStrokeWidth(dp(3));
		activePaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnRangeSeekBarChangeListener(RangeBarChangeListener listener) {
		this.listener = listener;
	}

	public void setSingleThumb(boolean singleThumb) {
		this.singleThumb = singleThumb;
		invalidate();
	}

	/**
	 * Values move in whole steps of 1 while dragging.
	 */
	public void setUseStepsWhileDragging(boolean useSteps) {
		this.useSteps = useSteps;
	}

	public void setShowStepsAsDots(boolean showStepsAsDots) {
		this.showStepsAsDots = showStepsAsDots;
		invalidate();
	}

	/**
	 * Sets the range; the selection is reset to all of it.
	 */
	public void setRangeValues(Number min, Number max) {
		rangeMin = min.doubleValue();
		// A maximum below the minimum is raised to it, so the span is never negative;
		// setRangeValues(5, 2) gives the range 5 to 5.
		rangeMax = Math.max(max.doubleValue(), rangeMin);
		selectedMin = rangeMin;
		selectedMax = rangeMax;
		invalidate();
	}

	public void setRange(int min, int max) {
		setRangeValues(min, max);
	}

	/**
	 * Moves the maximum thumb without calling the listener.
	 */
	public void setSelectedMaxValue(Number value) {
		// The value is kept between the minimum thumb and rangeMax; in a range of 0 to 100, a
		// value of 150 becomes 100.
		selectedMax = clamp(value.doubleValue(), singleThumb ? rangeMin : selectedMin, rangeMax);
		invalidate();
	}

	public double getSelectedMinValue() {
		return singleThumb ? rangeMin : selectedMin;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	private float lineStart() {
		return padding + thumbRadius;
	}

	private float lineEnd() {
		return getWidth() - padding - thumbRadius;
	}

	private float toX(double value) {
		if (rangeMax == rangeMin) {
			return lineStart();
		}
		// With lineStart at 30 px and lineEnd at 330 px, the value 50 of a 0 to 100 range lands at
		// 30 + 0.5 * 300 = 180 px.
		return (float) (lineStart() + (value - rangeMin) / (rangeMax - rangeMin) * (lineEnd() - lineStart()));
	}

	private double toValue(float x) {
		// The Math.max keeps the divisor at least 1 when the view is narrower than its insets, and
		// the clamp snaps touches beyond either end to that end.
		double fraction = (x - lineStart()) / Math.max(1f, lineEnd() - lineStart());
		double value = rangeMin + clamp(fraction, 0, 1) * (rangeMax - rangeMin);
		// With steps on, 42.6 becomes 43.
		return useSteps ? Math.round(value) : value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for the thumb's diameter plus the padding above and below it.
		int height = (int) (thumbRadius * 2 + padding * 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		canvas.drawLine(lineStart(), y, lineEnd(), y, linePaint);
		// Dots are drawn only when the span is at most 100, at each whole number from the first
		// one in range; a range of 0.5 to 3 gets dots at 1, 2 and 3.
		if (showStepsAsDots && rangeMax - rangeMin <= 100) {
			for (int step = (int) Math.ceil(rangeMin); step <= rangeMax; step++) {
				canvas.drawCircle(toX(step), y, dp(3), linePaint);
			}
		}
		float minX = toX(getSelectedMinValue());
		float maxX = toX(selectedMax);
		canvas.drawLine(minX, y, maxX, y, activePaint);
		if (!singleThumb) {
			canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
		}
		canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			// When both thumbs sit on the same value, a touch at or right of them takes the
			// maximum and one left of them the minimum, so they can be pulled apart in either
			// direction.
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is dragged; with one thumb always the maximum.
				draggedThumb = singleThumb || Math.abs(x - toX(selectedMax)) <= Math.abs(x - toX(selectedMin))
						&& (selectedMax != selectedMin || x >= toX(selectedMax)) ? 1 : 0;
				// Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (listener != null) {
					listener.onStartTracking();
					listener.onTouchStarted();
				}
				// Moving at once makes a tap jump the thumb to the touch point.
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is reported like a release, with the values as they stand.
			case MotionEvent.ACTION_CANCEL:
				draggedThumb = -1;
				getParent().requestDisallowInterceptTouchEvent(false);
				if (listener != null) {
					listener.onStopTracking(this, getSelectedMinValue(), selectedMax);
					listener.onRangeFinished(this, getSelectedMinValue(), selectedMax);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void moveThumb(float x) {
		double value = toValue(x);
		if (draggedThumb == 1) {
			// Each thumb is clamped by the other, so the two can never cross.
			value = clamp(value, getSelectedMinValue(), rangeMax);
			// An unchanged value ends here without a redraw or a callback, so with steps on the
			// listener hears only whole-step changes.
			if (value == selectedMax) return;
			selectedMax = value;
		} else if (draggedThumb == 0) {
			value = clamp(value, rangeMin, selectedMax);
			if (value == selectedMin) return;
			selectedMin = value;
		} else {
			return;
		}
		invalidate();
		if (listener != null) {
			listener.onRangeChanged(this, getSelectedMinValue(), selectedMax);
		}
	}
}
