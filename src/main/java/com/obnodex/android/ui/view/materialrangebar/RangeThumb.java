/*
 * Holds the position and look of one thumb and paints it as a filled, optionally outlined circle
 * with a tinted pin above it showing a text label. configure must run before draw, because it
 * creates the paints, loads the pin drawable and sets the sizes that draw reads. The owner moves
 * the thumb with setX, sets its text with setLabel, and tracks touches through containsPoint,
 * press and release.
 */
package com.obnodex.android.ui.view.materialrangebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obnodex.android.R;

class RangeThumb extends View{
	
	private boolean pressed = false;
    private int labelColor;
	private float centerY;
	private int pinSize;
	private float thumbRadius;
	private float labelGap;
	private float labelPadding;
	private Drawable pinDrawable;
	private float minLabelSize = 8;
	private float maxLabelSize = 24;
	private float density;
	private String label;
    private float centerX;
	private Rect labelBounds = new Rect();
	private Resources resources;
	private float hitRadius;
	private Paint fillPaint;
	private boolean hideLabelUntilPressed;
	private Paint strokePaint;
	private Paint textPaint;
	private LabelFormatter labelFormatter;
    private boolean labelShown = false;

    public RangeThumb(Context context) {
		super(context);
	}

    public void setLabelFormatter(LabelFormatter formatter) {
        labelFormatter = formatter;
    }

	/**
	 * Converts the dp and sp sizes to pixels for this display. The label size limits are divided
	 * by density so that fitLabelText can clamp in density-independent units, so 16 at density 2
	 * becomes 8.
	 */
	public void configure(Context context, float centerY, float pinSize, int labelColor, int textColor, float thumbRadius, int fillColor, int thumbStrokeColor, float thumbStrokeWidth, float labelSizeMin, float labelSizeMax, boolean hideLabelUntilPressed){
		resources = context.getResources();
        pinDrawable = ContextCompat.getDrawable(context, R.drawable.material_range_bar_rotate);
		density = this.getResources().getDisplayMetrics().density;
		minLabelSize = labelSizeMin / density;
		maxLabelSize = labelSizeMax / density;
		this.hideLabelUntilPressed = hideLabelUntilPressed;
		labelGap = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
						resources.getDisplayMetrics());
		this.thumbRadius = thumbRadius;
		labelPadding = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f,
						resources.getDisplayMetrics());
		// -1 means no pin size was given, and the pin then defaults to 14dp.
		if (pinSize != -1)
			this.pinSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, pinSize,
					resources.getDisplayMetrics());
		else
			this.pinSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 14,
					resources.getDisplayMetrics());
		int textHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics());
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textHeight);
		fillPaint = new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		if (thumbStrokeWidth != 0) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(thumbStrokeColor);
			strokePaint.setStrokeWidth(thumbStrokeWidth);
			strokePaint.setAntiAlias(true);
		}
        this.labelColor = labelColor;
		// Touches count within at least 24 pixels of the center, or within the pin size if that is
		// larger; a 14dp pin at density 3 gives 42 pixels.
		hitRadius = (int) Math.max(24,this.pinSize);
		this.centerY = centerY;
	}

	// Only records the thumb's center; the view itself is not moved.
	@Override
	public void setX(float x) {
		this.centerX = x;
	}

	@Override
	public float getX() {
		return centerX;
	}

	public void setLabel(String text) {
		label = text;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	public void press() {
		pressed = true;
        // release never resets labelShown, so once the thumb has been pressed its label stays
        // visible even with hideLabelUntilPressed.
        labelShown = true;
    }

    public void setPinMetrics(float labelRadius, float gap) {
        // Both values are truncated to whole pixels, and invalidate schedules a redraw with the
        // new pin geometry.
        this.labelGap = (int) gap;
        this.pinSize = (int) labelRadius;
        invalidate();
    }

	public void release() {
		pressed = false;
	}

	public boolean containsPoint(float x, float y) {
		// The hit area is a square reaching hitRadius from the center on each axis, not a circle.
		boolean xContained = Math.abs(x - centerX) <= hitRadius;
        boolean yContained = Math.abs(y - centerY) <= hitRadius;
        return xContained && yContained;
	}


	@Override
	public void draw(Canvas canvas) {
		// The outline is drawn first and the fill on top of it, so the fill covers the inner half
		// of the stroke.
		if (strokePaint != null)
			canvas.drawCircle(centerX, centerY, thumbRadius, strokePaint);
		canvas.drawCircle(centerX, centerY, thumbRadius, fillPaint);
		if (pinSize > 0) {
			if (labelShown || !hideLabelUntilPressed) {
 				// The pin is a square 2 * pinSize wide whose bottom edge sits labelGap above the
 				// thumb center.
 				labelBounds.set((int)centerX - pinSize, (int) centerY - pinSize * 2 - (int)labelGap, (int)centerX + pinSize, (int)centerY - (int)labelGap);
				pinDrawable.setBounds(labelBounds);
                String label = this.label;
                if (labelFormatter != null)
                    label = labelFormatter.format(label);
                // The text is fitted to the pin width before the next line overwrites labelBounds
                // with the text bounds. The drawable keeps its own copy of the bounds, so reusing
                // the rect does not move the pin.
                fitLabelText(textPaint,label, labelBounds.width());
				textPaint.getTextBounds(label, 0, label.length(), labelBounds);
				textPaint.setTextAlign(Paint.Align.CENTER);
				DrawableCompat.setTint(pinDrawable, labelColor);
				pinDrawable.draw(canvas);
				canvas.drawText(label, centerX,
						centerY - pinSize - labelGap
								+ labelPadding, textPaint);
			}
		}
		super.draw(canvas);
	}

	private void fitLabelText(Paint textPaint, String text, float width) {
		// Measures the text at size 10 and scales it linearly to fill 80% of width, then clamps it
		// in density-independent units. With width 28, text 20 wide at size 10 and density 2: the
		// target is 22.4, the ratio 1.12, the size 11.2, divided by 2 that is 5.6, which is raised
		// to minLabelSize and multiplied back by density.
		float bestSize = 10;
		float textSize = bestSize;
		textPaint.setTextSize(textSize);
		float textWidth = textPaint.measureText(text);
		float targetWidth = width * 8 / 10;
		float ratio = targetWidth / textWidth;
		textSize *= ratio;
		textSize /= density;
		if (textSize < minLabelSize) {
			textSize = minLabelSize;
		} else if (textSize > maxLabelSize) {
			textSize = maxLabelSize;
		}
		textPaint.setTextSize(textSize * density);
	}

}
