package com.galvodex.rangers.morpher.msqrd;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: real image files, waiting for work that image loaders post to the main looper, and a pinch. */
public class TestImages {

    /** Writes a solid-colour PNG of the given size into dir and returns it. */
    public static File png(File dir, String name, int width, int height, int color) throws Exception {
        // Creates the folder if it is missing; the write would fail without it.
        dir.mkdirs();
        // ARGB_8888 with lossless PNG keeps the colour exact, so pixel checks can use ==.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File png(File dir, String name) throws Exception {
        return png(dir, name, 120, 80, Color.RED);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms: about ten seconds. Idling runs main-thread posts; the sleep gives
        // background threads time to post theirs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Two fingers spread apart from each other on the view, as many pixels from its centre. */
    public static void pinch(View view, int... spreads) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Event 0 is one finger down, event 1 the second finger down, the last event lifts it, and
        // those between are moves. A full pinch needs at least three spreads.
        int last = spreads.length - 1;
        for (int i = 0; i <= last; i++) {
            at[0].x = view.getWidth() / 2 - spreads[i];
            at[1].x = view.getWidth() / 2 + spreads[i];
            at[0].y = at[1].y = view.getHeight() / 2;
            // Pointer index 1 goes in the action's high byte, shifted by 8.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : i == last ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : MotionEvent.ACTION_MOVE;
            // The first event carries only one pointer; every later event carries both.
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, i == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
