/*
 * Shares an image file through an ACTION_SEND intent, either through the system chooser or sent
 * straight to one app, and creates the working folder when the class loads.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ShareUtils {
    /** The app's working folder on external storage; ends in "/". */
    public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FaceMorpher/";

    /** Request code of the share, so the caller's onActivityResult runs when the user comes back. */
    public static final int SHARE_REQUEST = 777;

    static {
        // Runs once, when the class is first used; mkdirs also creates missing parent folders and
        // does nothing if the folder already exists.
        new File(APP_DIR).mkdirs();
    }

    public static void shareImage(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(buildShareIntent(path, title), title), SHARE_REQUEST);
    }

    public static void shareToApp(Activity activity, String path, String title, String packageName) {
        Intent intent = buildShareIntent(path, title);
        // Targets one package with no chooser; if that app is not installed,
        // startActivityForResult throws ActivityNotFoundException.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, SHARE_REQUEST);
    }

    private static Intent buildShareIntent(String path, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return intent;
    }
}
