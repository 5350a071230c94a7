/*
 * Lays out evenly spaced tick marks along a horizontal line, draws the line, the ticks and
 * optional text labels, and snaps thumb positions to the nearest tick. The first constructor sets
 * the geometry and paints. The second also turns labels on, but only when at least one label array
 * is given, since drawTicks draws text only when textPaint exists. Each label is drawn in a
 * highlight color while a thumb's hit area covers its tick.
 */
package com.obnodex.android.ui.view.materialrangebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

public class TickMarks {

    private final float end;
    private final float start;
    private int segmentCount;
    private final float centerY;
    private final float tickRadius;
    private float tickSpacing;
    private final Paint tickPaint;
    private final Paint linePaint;
    private Paint textPaint;
    private CharSequence[] leftLabels;
    private CharSequence[] rightLabels;
    private String fallbackLabel;
    private final Resources resources;
    private float textSizeSp;
    private int textColor;
    private int highlightTextColor;

    public TickMarks(Context context, float start, float y, float length, int numberOfTicks, float tickHeight, int tickColor, float lineThickness, int lineColor, boolean firstTickExcluded) {
        resources = context.getResources();
        this.start = start;
        this.end = start + length;
        this.centerY = y;
        // numberOfTicks ticks make numberOfTicks - 1 segments, so 5 ticks over length 200 give a
        // spacing of 50.
        this.segmentCount = numberOfTicks - 1;
        this.tickSpacing = length / (float) segmentCount;
        this.tickRadius = tickHeight;
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineThickness);
        linePaint.setAntiAlias(true);
        // A round cap extends each end of the baseline by half the line thickness.
        if (firstTickExcluded) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(lineThickness);
        tickPaint.setAntiAlias(true);
    }

    public TickMarks(Context context, float start, float y, float length, int numberOfTicks, float tickHeight, int tickColor, float lineThickness, int lineColor, boolean firstTickExcluded, int textColor, int highlightTextColor, CharSequence[] leftLabels, CharSequence[] rightLabels, String fallbackLabel, float textSizeSp) {
        this(context, start, y, length, numberOfTicks, tickHeight, tickColor, lineThickness, lineColor, firstTickExcluded);
        if (leftLabels != null || rightLabels != null) {
            textPaint = new Paint();
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);
            this.textColor = textColor;
            this.highlightTextColor = highlightTextColor;
            this.leftLabels = leftLabels;
            this.rightLabels = rightLabels;
            this.fallbackLabel = fallbackLabel;
            this.textSizeSp = textSizeSp;
        }
    }

    public void drawBaseLine(Canvas canvas) {
        canvas.drawLine(start, this.centerY, this.end, this.centerY, linePaint);
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public float positionForThumb(RangeThumb thumb) {
        int segment = indexForThumb(thumb);
        return segment * tickSpacing + start;
    }

    public int indexForThumb(RangeThumb thumb) {
        // Adding half a spacing before truncating rounds to the nearest tick. With start 10,
        // spacing 20 and x 35: (35 - 10 + 10) / 20 = 1.75 gives index 1, and positionForThumb
        // returns 30. Results outside 0..segmentCount are clamped.
        float indexDouble = (thumb.getX() - start + (tickSpacing / 2)) / tickSpacing;
        int index = (int) indexDouble;
        if (index > segmentCount)
            index = segmentCount;
        else if(index < 0)
            index = 0;
        return index;
    }

    private String getLeftLabel(int i) {
        // Indexes past the end of the array show fallbackLabel, so there may be fewer labels than
        // ticks.
        return (i >= leftLabels.length) ? fallbackLabel : leftLabels[i].toString();
    }

    private String getRightLabel(int i) {
        return (i >= rightLabels.length) ? fallbackLabel : rightLabels[i].toString();
    }

    public void drawTicks(Canvas canvas, float labelOffset, RangeThumb leftThumb) {
        // With no right thumb, only the left thumb can highlight labels.
        drawTicks(canvas,labelOffset,leftThumb,null);
    }

    public void drawTicks(Canvas canvas, float labelOffset, RangeThumb leftThumb, RangeThumb rightThumb) {
        boolean showingTicks = false;
        if (textPaint != null) {
            showingTicks = true;
            // The label size is converted from sp to pixels on every draw, using the current
            // display metrics.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, resources.getDisplayMetrics());
            textPaint.setTextSize(size);
        }
        // Ticks 0 to segmentCount - 1 are placed by index. The last tick is drawn after the loop
        // exactly at end, so it meets the baseline end, and its label gets the end-tick shift.
        for (int i = 0; i < segmentCount; i++) {
            float x = i * tickSpacing + start;
            canvas.drawCircle(x, centerY, tickRadius, tickPaint);

            if (showingTicks) {
                if (leftLabels != null) {
                    drawLabel(canvas,getLeftLabel(i),x,labelOffset,i == 0,false,true,leftThumb,rightThumb);
                }
                if (rightLabels != null) {
                    drawLabel(canvas,getRightLabel(i),x,labelOffset,i==0,false,false,leftThumb,rightThumb);
                }
            }
        }
        canvas.drawCircle(end, centerY, tickRadius, tickPaint);
        if (showingTicks) {
            if (leftLabels != null) {
                drawLabel(canvas,getLeftLabel(segmentCount),end,labelOffset,false,true,true,leftThumb,rightThumb);
            }
            if (rightLabels != null) {
                drawLabel(canvas,getRightLabel(segmentCount),end,labelOffset,false,true,false,leftThumb,rightThumb);
            }
        }
    }

    private void drawLabel(Canvas canvas,String label,float tickPosition,float yOffset, boolean startTick,boolean endTick,boolean left,RangeThumb leftThumb,RangeThumb rightThumb) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(label,0,label.length(),textBounds);
        // Labels are centered on their tick, except the first, which moves right by tickRadius,
        // and the last, which moves left by the same amount.
        float xPos = tickPosition - (textBounds.width() / 2);
        if (startTick)
            xPos += tickRadius;
        else if (endTick)
            xPos -= tickRadius;
        // A label is highlighted when its tick lies inside either thumb's square hit area.
        // leftThumb must not be null, but rightThumb may be.
        boolean highlight = leftThumb.containsPoint(tickPosition,centerY);
        if (highlight || (rightThumb != null && rightThumb.containsPoint(tickPosition,centerY)))
            textPaint.setColor(highlightTextColor);
        else
            textPaint.setColor(textColor);
        // Left labels go above the line and right labels below it, each its text height plus
        // yOffset away from centerY.
        canvas.drawText(label,xPos,left ? centerY -textBounds.height() - yOffset: centerY + textBounds.height() + yOffset,textPaint);
    }

}
