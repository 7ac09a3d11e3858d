package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ShareUtils {
    /** The app's working folder on external storage; ends in "/". */
    public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FaceMorpher/";

    static {
        new File(APP_DIR).mkdirs();
    }

    public static void shareImage(Activity activity, String path, String title) {
        activity.startActivity(Intent.createChooser(buildShareIntent(path, title), title));
    }

    public static void shareToApp(Activity activity, String path, String title, String packageName) {
        Intent intent = buildShareIntent(path, title);
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    private static Intent buildShareIntent(String path, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return intent;
    }
}
