/*
 * Static helpers over android.util.Log: debug lines go under the caller's tag, and errors with
 * their stack trace go under one fixed tag.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.util.Log;

public class DebugLog {
    private static final String TAG = "FaceMorpher";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Activity activity, String where, Exception e) {
        Log.e(TAG, activity.getClass().getSimpleName() + " " + where + ": " + e.getMessage(), e);
    }
}
