package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorSeekBar extends View {
    private OnColorChangeListener onColorChangeListener;
    private int colorBarPosition;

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
        this.colorBarPosition = colorBarPosition;
        invalidate();
    }
}
