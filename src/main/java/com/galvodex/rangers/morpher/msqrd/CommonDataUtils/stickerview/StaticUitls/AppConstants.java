/*
 * Shared preference keys, user messages and the storage permission set used across screens.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls;

import android.Manifest;

public class AppConstants {
    public static final String NO_CONNECTION_MESSAGE = "No internet connection available";
    public static final String KEY_SERVICE_MESSAGE = "This service is not available at the moment";
    public static final String KEY_SERVICE_DISABLED = "KEY_SERVICE_DISABLED";
    public static final String KEY_ADS_ENABLED = "KEY_ADS_ENABLED";
    /**
     * Read and write external storage, checked together by BaseActivity.hasStoragePermission.
     */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The idea image server's base URL (README: point it at stubs/server). */
    public static final String KEY_IDEA_BASE_URL = "KEY_IDEA_BASE_URL";
}
