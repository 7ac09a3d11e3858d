/*
 * Shows the app's messages to the user: a toast, a plain OK alert, an alert titled with the app
 * name that can close its activity, and an update prompt that opens this package's store page.
 */
package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;

public class DialogHelper {

    public void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** finishOnOk: OK also closes the activity (e.g. when the service is disabled). */
    public void showAlertDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        // With cancelable false, the back key and outside taps do not close the dialog, so OK is
        // the only way out.
        new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            // Finishes the activity the dialog was shown for, after the dialog is
                            // dismissed.
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** updateType 2 = forced (no "Later", not cancelable), 1 = optional. */
    public void showUpdateDialog(final Activity activity, int updateType, String message) {
        // Any updateType other than 2 leaves the dialog cancelable, not only 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(updateType != 2)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: Uri opens this package's listing in a store app;
                            // AlertDialog closes the dialog after the click either way.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            // Starting the store fails when no app handles market: Uris; the error
                            // is only logged.
                            DebugLog.logException(e);
                        }
                    }
                });
        if (updateType != 2) {
            // A null listener makes Later just close the dialog.
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}
