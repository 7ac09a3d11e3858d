package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener;

import android.view.MotionEvent;
import android.view.View;

/** Reports each touch on the view to the BrushTouchListener. */
public class StickerTouchListener implements View.OnTouchListener {
    private final BrushTouchListener brushTouchListener;

    public StickerTouchListener(BrushTouchListener brushTouchListener) {
        this.brushTouchListener = brushTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        brushTouchListener.onTouch(v, event);
        return true;
    }
}
