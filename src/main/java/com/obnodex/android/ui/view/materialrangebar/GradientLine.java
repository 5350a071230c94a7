/*
 * Draws a round-capped horizontal stroke at a fixed y, tinted by a gradient built from the given
 * colors. Each draw call spans the shader from 0 to the canvas width, so a point's color depends
 * on its canvas x, not on where the stroke starts.
 */
package com.obnodex.android.ui.view.materialrangebar;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;

public class GradientLine {

    private final int[] colors;
    private final float[] positions;
    private final Paint paint = new Paint();
    private final float lineY;

    public GradientLine(float lineY, float strokeWidth, ArrayList<Integer> colors) {
        // A gradient needs at least two stops, so a single color is added again to the caller's
        // list, which gives a solid line.
        if (colors.size() == 1){
            colors.add(colors.get(0));
        }
        this.colors = new int[colors.size()];
        this.positions = new float[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            this.colors[i] = colors.get(i);
            // Stops are spread evenly from 0 to 1, so three colors give 0, 0.5 and 1.
            positions[i] = (float) i / (float) (colors.size()  - 1);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        this.lineY = lineY;
    }

    private LinearGradient createGradient(float left, float right, float y) {
        return new LinearGradient(left,y,right,y,colors,positions, Shader.TileMode.REPEAT);
    }
    
    public void drawBetween(Canvas canvas, RangeThumb left, RangeThumb right) {
        LinearGradient gradient = createGradient(0,canvas.getWidth(),lineY);
        paint.setShader(gradient);
        canvas.drawLine(left.getX(),lineY,right.getX(),lineY,paint);
    }

    public void drawFrom(Canvas canvas, float start, RangeThumb thumb) {
        LinearGradient gradient = createGradient(0,canvas.getWidth(),lineY);
        paint.setShader(gradient);
        canvas.drawLine(start,lineY,thumb.getX(),lineY,paint);
    }
}
