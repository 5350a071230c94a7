/*
 * A range bar that holds two tick indices and draws their thumbs over a tick line. Drawing sizes
 * are built only in onSizeChanged, so before the first layout setPinValues just stores indices,
 * while onDraw and onTouchEvent do nothing. placeThumbs moves the thumbs onto the stored indices.
 * During a drag the pressed thumb follows the finger freely and snaps back onto its tick on
 * release.
 */
package com.obnodex.android.ui.view.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnodex.android.R;

import java.util.ArrayList;

/**
 * A bar of evenly spaced ticks with two pins that choose a range of ticks. Pins snap to ticks and
 * show their value (tick index + 1) in a label. The listener hears every change of the pins'
 * ticks, whether by dragging or by {@link #setPinValues}.
 */
public class MaterialRangeBar extends View {

	/**
	 * Ticks of the bar; the values they stand for start at 1.
	 */
	private static final int TICK_COUNT = 30;

	public interface OnRangeChangeListener {
		void onRangeChanged(MaterialRangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
	}

	private final RangeThumb leftThumb;
	private final RangeThumb rightThumb;
	private TickMarks tickMarks;
	private GradientLine connectingLine;
	private OnRangeChangeListener listener;
	/**
	 * The pins start on the full range, indices 0 to 29, shown as "1" to "30".
	 */
	private int leftIndex = 0;
	private int rightIndex = TICK_COUNT - 1;

	public MaterialRangeBar(Context context) {
		this(context, null);
	}

	public MaterialRangeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		leftThumb = new RangeThumb(context);
		rightThumb = new RangeThumb(context);
	}

	/**
	 * Converts dp to pixels: 24 dp on a density-2 screen gives 48.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnRangeBarChangeListener(OnRangeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the pins on these ticks (clamped to the bar, left not past right).
	 */
	public void setPinValues(int leftPinIndex, int rightPinIndex) {
		// Right is clamped first, and left is then kept between 0 and right. For example, (40, 5)
		// gives both pins index 5, and (-3, 10) gives 0 and 10.
		int right = Math.max(0, Math.min(TICK_COUNT - 1, rightPinIndex));
		int left = Math.max(0, Math.min(right, leftPinIndex));
		// The thumbs are placed and redrawn in every case, but the listener hears only an actual
		// change.
		boolean changed = left != leftIndex || right != rightIndex;
		leftIndex = left;
		rightIndex = right;
		placeThumbs();
		invalidate();
		if (changed) {
			notifyListener();
		}
	}

	private static String valueOf(int index) {
		return String.valueOf(index + 1);
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onRangeChanged(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height asks for 72 dp unless the spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) dp(72), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Context context = getContext();
		int accent = ContextCompat.getColor(context, R.color.colorAccent);
		int line = ContextCompat.getColor(context, R.color.grey_d8d8d8);
		float margin = dp(24);
		// The tick line sits 16 dp above the bottom, with a 24 dp margin on each side.
		float y = h - dp(16);
		tickMarks = new TickMarks(context, margin, y, w - 2 * margin, TICK_COUNT, dp(1), line, dp(2), line, false);
		for (RangeThumb thumb : new RangeThumb[]{leftThumb, rightThumb}) {
			thumb.configure(context, y, -1, accent, ContextCompat.getColor(context, R.color.white), dp(8), accent, 0, 0,
					dp(8), dp(24), false);
		}
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(accent);
		connectingLine = new GradientLine(y, dp(3), colors);
		// Applies the stored indices to the new sizes, including those set before layout.
		placeThumbs();
	}

	/**
	 * Puts both thumbs on the ticks of the pins.
	 */
	private void placeThumbs() {
		if (tickMarks == null) {
			return;
		}
		// The 29 gaps split the line evenly. A line from 48 to 1032 gives a spacing of about 33.9,
		// so index 29 falls on the end.
		float spacing = (tickMarks.getEnd() - tickMarks.getStart()) / (TICK_COUNT - 1);
		leftThumb.setX(tickMarks.getStart() + leftIndex * spacing);
		rightThumb.setX(tickMarks.getStart() + rightIndex * spacing);
		leftThumb.setLabel(valueOf(leftIndex));
		rightThumb.setLabel(valueOf(rightIndex));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tickMarks == null) {
			return;
		}
		tickMarks.drawBaseLine(canvas);
		// The connecting line is drawn before the thumbs so the thumbs cover it.
		connectingLine.drawBetween(canvas, leftThumb, rightThumb);
		leftThumb.draw(canvas);
		rightThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the events unconsumed while disabled or before layout.
		if (!isEnabled() || tickMarks == null) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is taken; on equal distance the right one, so pins on one tick
				// can still be pulled apart to the right.
				RangeThumb thumb = Math.abs(x - rightThumb.getX()) <= Math.abs(x - leftThumb.getX()) ? rightThumb : leftThumb;
				// A touch left of the left thumb always takes it. With both thumbs at 100, a touch
				// at 90 is equally near both, but ends up taking the left thumb.
				if (x < leftThumb.getX()) {
					thumb = leftThumb;
				}
				thumb.press();
				// Keeps the parent, such as a scroll container, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// The taken thumb jumps to the touch point at once.
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				moveThumb(x);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Both thumbs are released because either one may be the pressed one.
				leftThumb.release();
				rightThumb.release();
				getParent().requestDisallowInterceptTouchEvent(false);
				// Snaps the thumbs from the finger position back onto their index ticks.
				placeThumbs();
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void moveThumb(float x) {
		// The pressed thumb is the one being dragged; with none pressed the move is ignored.
		RangeThumb thumb = leftThumb.isPressed() ? leftThumb : rightThumb.isPressed() ? rightThumb : null;
		if (thumb == null) {
			return;
		}
		// The left thumb stays between the line start and the right thumb, and the right thumb
		// between the left thumb and the line end, so they can meet but not cross.
		float min = thumb == leftThumb ? tickMarks.getStart() : leftThumb.getX();
		float max = thumb == rightThumb ? tickMarks.getEnd() : rightThumb.getX();
		thumb.setX(Math.max(min, Math.min(max, x)));
		// The label follows the nearest tick while the thumb moves freely.
		int index = tickMarks.indexForThumb(thumb);
		thumb.setLabel(valueOf(index));
		invalidate();
		int left = thumb == leftThumb ? index : leftIndex;
		int right = thumb == rightThumb ? index : rightIndex;
		// Moves within one tick change nothing, so the listener is not called for them.
		if (left != leftIndex || right != rightIndex) {
			leftIndex = left;
			rightIndex = right;
			notifyListener();
		}
	}
}
