/*
 * Static helpers shared by the screens: a private preferences file, network and installed-app
 * checks, and bitmap and file handling around one album folder under ShareUtils.APP_DIR.
 * saveBitmap ends in writeBitmap, which reports failure as null rather than throwing.
 * getSavedFrames reads the same album folder back for listing, newest first.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.FrameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class AppUtils {
    private static final String PREFS_NAME = "app_prefs";

    /**
     * Every preference helper here reads and writes this one private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAdEnabled(Context context) {
        // Ads stay off unless the key has been set true.
        return getPrefBoolean(context, AppConstants.KEY_ADS_ENABLED, false);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, while later reads see the new value at once.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static Context getThemedContext(Context context) {
        // Wraps the given context with the AppCompat light alert-dialog theme.
        return new ContextThemeWrapper(context, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    /** Draws the view as it is laid out; null before it has a size. */
    public static Bitmap getBitmapFromView(View view) {
        // Before layout both sizes are 0, and createBitmap throws on a zero dimension.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes name.format into the album ("png" as PNG, anything else as JPEG); the path, or null on failure. */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name, int quality, String format) {
        File file = new File(getAlbumDirectory(activity, true), name + "." + format);
        // Example: "PNG" gives PNG, while "jpg" or "webp" gives JPEG; the file still gets the
        // extension as passed.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return writeBitmap(bitmap, file, compressFormat, quality);
    }

    /** Writes the bitmap into file; the file's path, or null on failure. */
    public static String writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        // try-with-resources closes the file on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returning false also ends in null, the same as an exception.
            if (bitmap.compress(format, quality, out)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /** The one album folder: saved works and downloaded ideas. */
    public static String getAlbumDirectory(Context context, boolean create) {
        File dir = new File(ShareUtils.APP_DIR, "album");
        // The folder is created only when asked; getSavedFrames passes false, so listing never
        // creates it.
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The album's images, newest first (same time: name descending). */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> frames = new ArrayList<>();
        File[] files = new File(getAlbumDirectory(null, false)).listFiles();
        // A missing album makes listFiles return null, and an empty list is returned.
        if (files == null) {
            return frames;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Comparing f2 to f1 puts larger timestamps first, and the descending name
                // tiebreak keeps equal times in a fixed order.
                int byTime = Long.compare(f2.lastModified(), f1.lastModified());
                return byTime != 0 ? byTime : f2.getName().compareTo(f1.getName());
            }
        });
        for (File file : files) {
            // The extension check ignores case, so PHOTO.JPG counts.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameItem frame = new FrameItem();
                frame.filePath = file.getAbsolutePath();
                frames.add(frame);
            }
        }
        return frames;
    }

    /** Deletes the file and has the media store rescan its path so the entry goes too. */
    public static void deleteImageFile(Activity activity, File file) {
        // The delete result is not checked; the scan runs either way, so the media store is
        // brought in line with what is on disk.
        file.delete();
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which is read as
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException(e);
            // Returns 0 when the app's own package info can't be found.
            return 0;
        }
    }

    public static void setPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
