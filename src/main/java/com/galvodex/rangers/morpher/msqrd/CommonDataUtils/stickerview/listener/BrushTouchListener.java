package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gets each touch event after StickerTouchListener has moved or scaled the view.
 */
public interface BrushTouchListener {
    void onTouch(View v, MotionEvent event);
}
