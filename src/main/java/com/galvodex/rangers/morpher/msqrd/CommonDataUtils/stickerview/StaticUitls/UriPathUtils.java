/*
 * Turns an image Uri into a file path: file: Uris give their own path, and content: Uris are
 * looked up in the provider's DATA column.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathUtils {
    /** The file path behind a file: or content: Uri; null for other Uris or an unknown row. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Reads only the first row; getColumnIndexOrThrow throws
                        // IllegalArgumentException if the provider has no DATA column.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Also runs on the return above, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
