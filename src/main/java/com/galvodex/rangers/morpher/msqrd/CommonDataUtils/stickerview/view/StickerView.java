/*
 * One Matrix holds the sticker's whole placement: drawing maps the bitmap through it, hit tests
 * map touches back through its inverse, and gestures append translate, scale and rotate steps to
 * it. lastX and lastY are saved after every event, so each move applies only the change since the
 * previous event.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.R;

/**
 * A sticker laid over the whole canvas: its bitmap (first centred) is drawn through a matrix. One
 * finger drags it, two fingers pinch-scale and rotate it. In edit it shows a frame and a delete
 * control on its top-left corner; touches outside the bitmap pass through to the views below.
 */
public class StickerView extends View {
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap deleteBitmap;
    private float lastX, lastY, lastDistance, lastAngle;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp frame line, converted to pixels for this screen's density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Re-centring drops any earlier move, scale or rotation.
        center();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void center() {
        if (bitmap != null) {
            // A 1080 × 1920 view and a 400 × 300 bitmap give a translation of 340, 810; before
            // layout the size is 0, and onSizeChanged centres the bitmap again.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout, from 0 × 0, re-centres; later resizes keep the user's placement.
        if (oldw == 0 && oldh == 0) {
            center();
        }
    }

    /** The bitmap's corners on the view, clockwise from the top-left one. */
    private float[] corners() {
        // Corners as x, y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // mapped so they follow scale and rotation.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // i runs 0, 2, 4, 6; the modulo wraps the last side back to the first corner, so i
                // = 6 joins c[6], c[7] to c[0], c[1].
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // Centres the delete icon on the top-left corner, where the touch test looks for it.
            canvas.drawBitmap(deleteBitmap, c[0] - deleteBitmap.getWidth() / 2f, c[1] - deleteBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Not consuming the event lets it reach the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // A touch within half the icon's width of the top-left corner counts as delete and
                // is consumed without starting a drag.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= deleteBitmap.getWidth() / 2f) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                float[] point = {x, y};
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                inverse.mapPoints(point);
                // Touches that map outside the bitmap's bounds are refused, so under Android's
                // touch rules the rest of that gesture goes to the views below.
                if (point[0] < 0 || point[1] < 0 || point[0] > bitmap.getWidth() || point[1] > bitmap.getHeight()) {
                    return false;
                }
                if (!inEdit && operationListener != null) {
                    // Reported only on a touch made while the sticker is not in edit.
                    operationListener.onEdit(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline for the pinch; each later move compares against the one before it.
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event), angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    // Factors are relative to the last move: a distance of 200 then 220 scales by
                    // 1.1, around the fingers' midpoint so that point stays in place.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // one finger stays: dragging goes on from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(remaining);
                y = event.getY(remaining);
                break;
        }
        // Saved for every event; after a finger lifts, these hold the place of the finger that
        // stays.
        lastX = x;
        lastY = y;
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
