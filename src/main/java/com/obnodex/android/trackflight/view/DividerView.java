/*
 * Draws a dashed divider, either horizontally across the middle of the view or vertically down its
 * centre. In vertical mode it also draws optional top and bottom handle drawables, plus a solid
 * progress line that ends at a moving handle. Styled attributes set the paints, orientation and
 * drawables once in the constructor. setProgress then changes the fraction of the height that
 * onDraw turns into the progress y position.
 */
package com.obnodex.android.trackflight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.obnodex.android.ViewIds;

public class DividerView extends View {

    /***************** PUBLIC CONSTANTS **************/
    public static int ORIENTATION_VERTICAL = 1;
    public static int ORIENTATION_HORIZONTAL = 0;

    /***************** PROGRESS VARIABLES **************/
    private double progress;

    private Paint dividerPaint;
    private Paint progressPaint;

    private int orientation;

    /**
     * Reads attributes by index from ViewIds.Styleables.DividerView. Unset ones fall back to a 5
     * px dash, a 5 px gap, a 3 px stroke, black and vertical orientation.
     */
    public DividerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        /*
         * Load the styled attributes and set their properties
         */
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, ViewIds.Styleables.DividerView, 0, 0);

        try {
            final int lineDash = attributes.getDimensionPixelSize(2, 5);
            final int dashGap = attributes.getDimensionPixelSize(1, 5);
            final int lineWidth = attributes.getDimensionPixelSize(3, 3);
            final int color = attributes.getColor(0, Color.BLACK);
            orientation = attributes.getInt(5, ORIENTATION_VERTICAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topHandle = attributes.getDrawable(7);
                bottomHandle = attributes.getDrawable(4);
                progressHandle = attributes.getDrawable(6);
            } else {
                // Below Lollipop the drawables are resolved from their resource IDs through
                // AppCompatResources. An ID of -1 marks an unset attribute; that handle stays null
                // and onDraw skips it.
                final int topHandleId = attributes.getResourceId(7, -1);
                final int bottomHandleId = attributes.getResourceId(4, -1);
                final int progressHandleId = attributes.getResourceId(6, -1);

                if (topHandleId != -1) {
                    topHandle = AppCompatResources.getDrawable(context, topHandleId);
                }
                if (bottomHandleId != -1) {
                    bottomHandle = AppCompatResources.getDrawable(context, bottomHandleId);
                }
                if (progressHandleId != -1) {
                    progressHandle = AppCompatResources.getDrawable(context, progressHandleId);
                }
            }

            progress = 0;

            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(color);
            dividerPaint.setStyle(Paint.Style.STROKE);
            dividerPaint.setStrokeWidth(lineWidth);
            final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{lineDash, dashGap}, 0);
            dividerPaint.setPathEffect(dashPathEffect);

            // Uses the same colour and width as the divider but no dash effect, so the progressed
            // part draws as a solid line over the dashed track.
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(color);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(lineWidth);
        } finally {
            attributes.recycle();
        }
    }

    private Drawable topHandle;
    private Drawable bottomHandle;
    private Drawable progressHandle;

    /**
     * Only stores the value and invalidates. onDraw multiplies it by the view height, so 0.5 on a
     * 200 px tall view puts the progress handle at y = 100.
     */
    public void setProgress(final double progress) {
        this.progress = progress;
        invalidate();
    }

    public DividerView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        if (orientation == ORIENTATION_HORIZONTAL) {
            final float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, width, y, dividerPaint);
        } else {
            final float x = getWidth() * 0.5f;
            // In the vertical layout the view width is the handle size. The dashed track runs from
            // y = width to height - width, leaving a width-by-width square at each end for the
            // handles.
            canvas.drawLine(x, width, x, height - width, dividerPaint);

            if (topHandle != null) {
                topHandle.setBounds(0, 0, width, width);
                topHandle.draw(canvas);
            }

            if (bottomHandle != null) {
                bottomHandle.setBounds(0, height - width, width, height);
                bottomHandle.draw(canvas);
            }

            int progressDrawY = (int) (height * progress);
            // Keeps the progress handle inside the view. With height 200, width 20 and progress
            // 1.0, y starts at 200; since 200 + 20 exceeds 200, y becomes 180 and the handle
            // covers 180 to 200, over the bottom handle.
            if(progressDrawY + width > height) {
                progressDrawY -= width;
            }
            canvas.drawLine(x, width, x, progressDrawY, progressPaint);
            if (progressHandle != null) {
                progressHandle.setBounds(0, progressDrawY, width, progressDrawY + width);
                progressHandle.draw(canvas);
            }
        }
    }
}
