/*
 * A transparent drawing layer that turns touch drags into stamped brush strokes. Each touch-down
 * starts a Stroke that keeps the brush set at that moment plus a list of stamp centers. Moves add
 * evenly spaced stamps toward the finger, and onDraw repaints every stamp of every stroke centered
 * on its point. Touch is ignored while the static brushDisabled flag is set or no brush has been
 * given, which is the starting state.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The magic-brush layer over the photo; strokes are drawn with the brush bitmap while
 * brushDisabled is false. Each stroke stamps its brush along the finger's path.
 */
public class OverlayBrushView extends View {
    /**
     * Static, so one switch covers every instance; it starts true, so touch is ignored until
     * something sets it false.
     */
    public static boolean brushDisabled = true;
    private Bitmap brush;
    private final ArrayList<Stroke> strokes = new ArrayList<>();

    private static class Stroke {
        /**
         * Kept per stroke so a later brush change leaves earlier strokes drawn as they were.
         */
        final Bitmap brush;
        final ArrayList<PointF> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public OverlayBrushView(Context context) {
        super(context);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Affects only strokes started after this call.
     */
    public void setBrushResFoundMap(Bitmap brush) {
        this.brush = brush;
    }

    /**
     * Removes the most recent whole stroke, not just its last stamp.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        invalidate();
    }

    public void clearBrush() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushDisabled || brush == null) {
            // Returning false leaves the touch to the views beneath.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Stroke stroke = new Stroke(brush);
            stroke.stamps.add(new PointF(event.getX(), event.getY()));
            strokes.add(stroke);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            // Stamps every half brush width between the last stamp and the finger.
            ArrayList<PointF> stamps = strokes.get(strokes.size() - 1).stamps;
            PointF last = stamps.get(stamps.size() - 1);
            // Held at 1 px or more so a very small brush can't make the step zero.
            float step = Math.max(1, brush.getWidth() / 2f);
            float dx = event.getX() - last.x, dy = event.getY() - last.y;
            // Example: a 40 px brush gives a step of 20; a finger 50 px from the last stamp gives
            // count 2, with stamps at 25 and 50 px along the line. Under one step, count is 0 and
            // nothing is added, so the next move measures from the same last stamp.
            int count = (int) (Math.hypot(dx, dy) / step);
            for (int i = 1; i <= count; i++) {
                stamps.add(new PointF(last.x + dx * i / count, last.y + dy * i / count));
            }
        }
        invalidate();
        // Consuming the event keeps the move events coming after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (PointF stamp : stroke.stamps) {
                // Every stamp is redrawn on each frame, so drawing cost grows with the total
                // number of stamps.
                canvas.drawBitmap(stroke.brush, stamp.x - stroke.brush.getWidth() / 2f, stamp.y - stroke.brush.getHeight() / 2f, null);
            }
        }
    }
}
