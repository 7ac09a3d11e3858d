/*
 * Changes the touched view's translation and scale from touch events. Each gesture stores a
 * starting pointer place and starting values; later moves set absolute values from them, and every
 * event then goes on to the BrushTouchListener.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener;

import android.view.MotionEvent;
import android.view.View;

/** Moves (one finger) and pinch-scales (two fingers) the touched view, and reports each touch to the BrushTouchListener. */
public class StickerTouchListener implements View.OnTouchListener {
    private final BrushTouchListener brushTouchListener;
    /**
     * Gesture anchors: the pointer place and translation at drag start, and the finger distance
     * and scale when the second finger went down.
     */
    private float startX, startY, startTranslationX, startTranslationY, startDistance, startScale;

    public StickerTouchListener(BrushTouchListener brushTouchListener) {
        this.brushTouchListener = brushTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(v, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(v, event);
                startScale = v.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the drag restarts from the finger that stays, so
                // the view does not jump to the other finger.
                startDrag(v, event, event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Scale is absolute from the anchor: start scale 1, start distance 200 and
                    // current distance 300 give 1.5.
                    float scale = startScale * distance(v, event) / startDistance;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                } else {
                    // Measured in the parent's terms, the point follows the finger and not the
                    // moving view, so its shift from the start point is the drag distance.
                    float[] point = inParent(v, event, 0);
                    v.setTranslationX(startTranslationX + point[0] - startX);
                    v.setTranslationY(startTranslationY + point[1] - startY);
                }
                break;
        }
        brushTouchListener.onTouch(v, event);
        return true;
    }

    private void startDrag(View v, MotionEvent event, int pointerIndex) {
        float[] point = inParent(v, event, pointerIndex);
        startX = point[0];
        startY = point[1];
        startTranslationX = v.getTranslationX();
        startTranslationY = v.getTranslationY();
    }

    /** The pointer's place in the parent's terms (through the view's own move and scale), steady while the view moves. */
    private static float[] inParent(View v, MotionEvent event, int pointerIndex) {
        float[] point = {event.getX(pointerIndex), event.getY(pointerIndex)};
        v.getMatrix().mapPoints(point);
        return point;
    }

    private static float distance(View v, MotionEvent event) {
        float[] first = inParent(v, event, 0), second = inParent(v, event, 1);
        return (float) Math.hypot(second[0] - first[0], second[1] - first[1]);
    }
}
