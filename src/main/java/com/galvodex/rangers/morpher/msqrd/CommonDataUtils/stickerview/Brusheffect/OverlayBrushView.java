package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/** The magic-brush layer over the photo; strokes are drawn with the brush bitmap while brushDisabled is false. */
public class OverlayBrushView extends View {
    public static boolean brushDisabled = true;
    private Bitmap brush;

    public OverlayBrushView(Context context) {
        super(context);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushResFoundMap(Bitmap brush) {
        this.brush = brush;
    }

    public void undo() {
        invalidate();
    }

    public void clearBrush() {
        invalidate();
    }
}
