/*
 * Loads brush bitmaps from assets by thumbnail position, holding only the application context.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.Brusheffect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;

import java.io.InputStream;

public class BrushEffectHelper {
    private final Context context;

    private BrushEffectHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new helper; nothing is cached between calls.
     */
    public static BrushEffectHelper getInstance(Activity activity) {
        return new BrushEffectHelper(activity.getApplicationContext());
    }

    /** The brush bitmap for thumbnail position (0..9): assets brushthumb/b(position + 1).png; null if it can't be read. */
    public Bitmap getBrushMap(int position) {
        // Position 0 opens brushthumb/b1.png, and position 4 opens b5.png.
        try (InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
