/*
 * Touches along the bar become a position from 0 to 100, which is clamped, stored, redrawn and
 * passed with its colour to the listener. getColor interpolates the same three evenly spaced stops
 * that onDraw paints as a gradient, so the thumb's fill matches the bar under it.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour bar (cool blue, white in the middle, warm orange) with a thumb the user drags;
 * positions 0..100. The listener gets the colour under the thumb.
 */
public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {0xFF80C8FF, Color.WHITE, 0xFFFFB060};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener onColorChangeListener;
    /**
     * Starts at 50, the middle stop, so the first colour is white.
     */
    private int colorBarPosition = MAX_POSITION / 2;

    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int colorBarPosition) {
        this.colorBarPosition = Math.max(0, Math.min(MAX_POSITION, colorBarPosition));
        invalidate();
        if (onColorChangeListener != null) {
            // The alpha argument is always 255.
            onColorChangeListener.onColorChange(this.colorBarPosition, 255, getColor());
        }
    }

    /** The colour at the thumb, interpolated between the bar's colours. */
    public int getColor() {
        // Maps 0..100 onto stop indexes 0..2: position 75 gives place 1.5, from 1 and t 0.5, which
        // is halfway between white and orange.
        float place = colorBarPosition * (COLORS.length - 1) / (float) MAX_POSITION;
        // At 100, place is 2.0; capping from at 1 keeps from + 1 inside the array and gives t 1,
        // which is pure orange.
        int from = Math.min((int) place, COLORS.length - 2);
        float t = place - from;
        int a = COLORS[from], b = COLORS[from + 1];
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            float radius = getHeight() / 2f;
            // The bar runs from radius to width − radius: width 220, height 20 and x 110 give (110
            // − 10) × 100 / 200 = 50.
            setColorBarPosition(Math.round((event.getX() - radius) * MAX_POSITION / (getWidth() - 2 * radius)));
        }
        // Returning true for every event keeps the later moves coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        barPaint.setShader(new LinearGradient(radius, 0, getWidth() - radius, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(radius, radius / 2, getWidth() - radius, radius * 1.5f, barPaint);
        float x = radius + (getWidth() - 2 * radius) * colorBarPosition / MAX_POSITION;
        thumbPaint.setColor(Color.DKGRAY);
        // This full dark circle shows only as a 3 px ring around the colour-filled circle drawn
        // after it.
        canvas.drawCircle(x, radius, radius, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, radius, radius - 3, thumbPaint);
    }
}
