/*
 * Robolectric tests for the saved-works screen and the full-image viewer it opens. Each test
 * empties the album, then writes solid-colour PNGs whose colour encodes their index and whose
 * modification times make work 0 the newest. Thumbnails are checked by their top-left pixel and by
 * the FrameItem tag holding the file path. The viewer is built from the intent My works starts for
 * result, and that intent is kept so a test can send a result back later. The tests cover storage
 * permission, nine-per-page paging, pinch zoom, stepping that stops at either end, delete, set-as
 * and the share dialog.
 */
package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvodex.rangers.morpher.msqrd.Activity.ImageViewsActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.MyWorksActivity;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.FrameItem;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    /**
     * Nine thumbnail slots make one page.
     */
    private static final int[] THUMBS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};
    private static final Uri MEDIA_URI = Uri.parse("content://media/external/images/media/7");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Work i is works.get(i), in the order makeWorks wrote them.
     */
    private final ArrayList<File> works = new ArrayList<>();
    private Intent viewerIntent;

    /** The media scanner is the device's: this one answers at once with a media Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScanShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            // The reply is synchronous and always carries MEDIA_URI. Only the test that names this
            // shadow in its Config uses it.
            callback.onScanCompleted(paths[0], MEDIA_URI);
        }
    }

    @Before
    public void emptyAlbum() {
        // Emptying the album first means the screen lists only the works made by this test.
        for (File old : new File(AppUtils.getAlbumDirectory(app, true)).listFiles()) {
            old.delete();
        }
    }

    private static int color(int work) {
        // Work i is rgb(20i, 255 - 20i, 128); work 9, for example, is (180, 75, 128). Color.rgb
        // makes it opaque, so it never equals the 0 that shown() returns for a blank slot.
        return Color.rgb(20 * work, 255 - 20 * work, 128);
    }

    /** Works 0..n-1 in the album, work 0 the newest. */
    private void makeWorks(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            File work = TestImages.png(new File(AppUtils.getAlbumDirectory(app, true)), "work" + i + ".png", 60, 40, color(i));
            // Each work is one minute (60000 ms) older than the one before, so a higher index
            // means an older file.
            work.setLastModified(1600000000000L - i * 60000L);
            works.add(work);
        }
    }

    private static int shown(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // The pixel at (0, 0) of the bitmap, or 0 when nothing is shown or the drawable is not a
        // bitmap.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    private MyWorksActivity openMyWorks() {
        // Permission is granted before the build so the list loads when the screen is created.
        shadowOf(app).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        return Robolectric.buildActivity(MyWorksActivity.class).setup().get();
    }

    /** Slots show works first..first+count-1 (pixels and tags), the rest blank; page number shown. */
    private void assertPage(Activity myWorks, int page, int first, int count) throws Exception {
        for (int k = 0; k < THUMBS.length; k++) {
            View slot = myWorks.findViewById(THUMBS[k]);
            int want = k < count ? color(first + k) : 0;
            // Thumbnails load in the background, so each slot is awaited; slots past the count
            // must read 0.
            assertTrue("slot " + k, TestImages.waitFor(() -> shown(slot) == want));
            // A filled slot's tag path must match its work, and an empty slot must have no tag.
            assertEquals(k < count ? works.get(first + k).getAbsolutePath() : null, slot.getTag() == null ? null : ((FrameItem) slot.getTag()).filePath);
        }
        TextView pageText = myWorks.findViewById(R.id.txt_page);
        assertEquals(View.VISIBLE, pageText.getVisibility());
        assertEquals("" + page, pageText.getText().toString());
    }

    /** Taps a slot in My works and starts the viewer with the intent it sent. */
    private ImageViewsActivity openViewer(MyWorksActivity myWorks, int slot, int work) throws Exception {
        myWorks.findViewById(THUMBS[slot]).performClick();
        ShadowActivity.IntentForResult started = shadowOf(myWorks).getNextStartedActivityForResult();
        // The viewer is started for result with request code 555. Its intent is saved for
        // receiveResult later.
        assertEquals(555, started.requestCode);
        viewerIntent = started.intent;
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, viewerIntent).setup().get();
        assertViewerShows(viewer, work);
        return viewer;
    }

    private void assertViewerShows(ImageViewsActivity viewer, int work) throws Exception {
        assertTrue(TestImages.waitFor(() -> shown(viewer.findViewById(R.id.imgFullPhoto)) == color(work)));
    }

    @Test
    public void withoutStoragePermissionATapAsksForItAndTheGrantLoadsTheList() throws Exception {
        makeWorks(2);
        // Built without permission, the screen shows the empty text.
        MyWorksActivity myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TextView empty = (TextView) myWorks.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(myWorks.getString(R.string.no_download), empty.getText().toString());
        myWorks.findViewById(R.id.image01).performClick();
        assertArrayEquals(AppConstants.STORAGE_PERMISSIONS, shadowOf(myWorks).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent, and nothing else may have been started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(myWorks).getNextStartedActivity().getAction());
        assertNull(shadowOf(myWorks).getNextStartedActivity());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        myWorks.onRequestPermissionsResult(100, AppConstants.STORAGE_PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        // A denial leaves the empty text visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
        shadowOf(app).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        // The grant comes before this callback, and new int[2] is all 0, which is
        // PERMISSION_GRANTED.
        myWorks.onRequestPermissionsResult(100, AppConstants.STORAGE_PERMISSIONS, new int[2]);
        assertPage(myWorks, 1, 0, 2);
        assertEquals(View.GONE, empty.getVisibility());
        openViewer(myWorks, 1, 1);
    }

    @Test
    public void worksShowNewestFirstNineAPageAndATapOpensTheViewer() throws Exception {
        makeWorks(11);
        MyWorksActivity myWorks = openMyWorks();
        assertEquals(View.GONE, myWorks.findViewById(R.id.imgNoMedia).getVisibility());
        // With 11 works, page 1 holds works 0 to 8 and page 2 holds works 9 and 10.
        assertPage(myWorks, 1, 0, 9);
        myWorks.findViewById(R.id.frm_previous).performClick();
        // Previous on the first page, and next on the last page further down, leave the page as it
        // is.
        assertPage(myWorks, 1, 0, 9);
        myWorks.findViewById(R.id.frm_next).performClick();
        assertPage(myWorks, 2, 9, 2);
        myWorks.findViewById(R.id.frm_next).performClick();
        assertPage(myWorks, 2, 9, 2);

        myWorks.findViewById(R.id.image02).performClick();
        Intent viewer = shadowOf(myWorks).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewsActivity.class.getName(), viewer.getComponent().getClassName());
        // Slot 1 of page 2 is work 10. "start" is its zero-based index, "total" is the count, and
        // FrameCategory is its FrameItem as JSON.
        assertEquals("10", viewer.getStringExtra("start"));
        assertEquals("11", viewer.getStringExtra("total"));
        assertEquals(works.get(10).getAbsolutePath(), new Gson().fromJson(viewer.getStringExtra("FrameCategory"), FrameItem.class).filePath);
        myWorks.findViewById(R.id.image03).performClick();
        // Slot 3 is empty on page 2, so tapping it starts nothing.
        assertNull(shadowOf(myWorks).getNextStartedActivityForResult());

        myWorks.findViewById(R.id.frm_previous).performClick();
        assertPage(myWorks, 1, 0, 9);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void viewerShowsTheWorkZoomsByPinchAndSteps() throws Exception {
        makeWorks(3);
        ImageViewsActivity viewer = openViewer(openMyWorks(), 1, 1);
        ImageView photo = (ImageView) viewer.findViewById(R.id.imgFullPhoto);

        float before = scale(photo);
        // The pinch must raise the x-scale by more than 30 percent.
        TestImages.pinch(photo, 100, 100, 120, 140, 160, 160);
        assertTrue(before + " -> " + scale(photo), scale(photo) > before * 1.3f);

        viewer.findViewById(R.id.frm_next).performClick();
        assertViewerShows(viewer, 2);
        viewer.findViewById(R.id.frm_next).performClick();
        // Next on the last work stays on work 2.
        assertEquals(color(2), shown(photo));
        viewer.findViewById(R.id.frm_previous).performClick();
        assertViewerShows(viewer, 1);
        viewer.findViewById(R.id.frm_previous).performClick();
        assertViewerShows(viewer, 0);
        viewer.findViewById(R.id.frm_previous).performClick();
        // Previous on work 0 stays on work 0.
        assertEquals(color(0), shown(photo));
    }

    @Test
    public void deleteRemovesTheWorkAndMyWorksStepsBackFromTheEmptiedPage() throws Exception {
        makeWorks(10);
        MyWorksActivity myWorks = openMyWorks();
        myWorks.findViewById(R.id.frm_next).performClick();
        // With 10 works, page 2 holds only work 9.
        assertPage(myWorks, 2, 9, 1);
        ImageViewsActivity viewer = openViewer(myWorks, 0, 9);

        viewer.findViewById(R.id.frmDownload).performClick();
        assertFalse(works.get(9).exists());
        // Deleting passes the removed file's path to the media scanner, which Robolectric records.
        // The viewer then steps back to work 8.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(works.get(9).getAbsolutePath()));
        assertViewerShows(viewer, 8);

        shadowOf(myWorks).receiveResult(viewerIntent, Activity.RESULT_CANCELED, null);
        // Once the viewer's result comes back, My works reloads. Page 2 is now empty, so it shows
        // page 1.
        assertPage(myWorks, 1, 0, 9);
    }

    @Test
    public void deletingTheFirstWorkShowsTheNextOne() throws Exception {
        makeWorks(3);
        ImageViewsActivity viewer = openViewer(openMyWorks(), 0, 0);
        viewer.findViewById(R.id.frmDownload).performClick();
        assertFalse(works.get(0).exists());
        // After the first work is deleted, the viewer moves forward to the next one.
        assertViewerShows(viewer, 1);
    }

    @Test
    @Config(shadows = ScanShadow.class)
    public void setAsWallpaperScansTheWorkThenOpensTheSetAsChooser() throws Exception {
        makeWorks(1);
        ImageViewsActivity viewer = openViewer(openMyWorks(), 0, 0);
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser's intent carries the Uri returned by the scan, not the file path.
        assertEquals(MEDIA_URI, attach.getData());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void shareDialogOffersOnlyInstalledAppsAndTheSystemShare() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is installed, so share_whatup is the only app-specific target expected
        // to show.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        makeWorks(1);
        ImageViewsActivity viewer = openViewer(openMyWorks(), 0, 0);
        Uri stream = Uri.fromFile(works.get(0));

        viewer.findViewById(R.id.frmShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's preview shows the work being shared.
        assertTrue(TestImages.waitFor(() -> shown(dialog.findViewById(R.id.crop_photo)) == color(0)));
        int[] targets = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter, R.id.share_other};
        for (int target : targets) {
            boolean offered = target == R.id.share_whatup || target == R.id.share_other;
            assertEquals(offered ? View.VISIBLE : View.GONE, dialog.findViewById(target).getVisibility());
        }
        dialog.findViewById(R.id.share_whatup).performClick();
        assertFalse(dialog.isShowing());
        ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
        // The test treats the last child of the content frame as the progress view, visible while
        // the share is running.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ShadowActivity.IntentForResult shared = shadowOf(viewer).getNextStartedActivityForResult();
        assertTrue("a result comes back", shared.requestCode >= 0);
        Intent send = shared.intent;
        shadowOf(viewer).receiveResult(send, Activity.RESULT_CANCELED, null);
        // The returned result hides the progress view again.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The send intent is aimed at the installed package and carries the work's file Uri.
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.frmShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNull(send.getPackage());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
