/*
 * Robolectric tests for the idea grid and the full-image wall, fed by a local HTTP server that
 * each test starts on a directory and stops afterwards. The server's base URL is saved under
 * KEY_IDEA_BASE_URL before any screen is built. Helpers wait until the six slot spinners are GONE,
 * then compare each ImageView's drawn centre pixel with the decoded server file, channel by
 * channel with a tolerance. A media-scanner shadow reports every scan as done at once with a fixed
 * content Uri, so set-as can go on. The tests cover paging with wraparound, zooming, download and
 * delete, set-as, sharing, a failed download and no connection.
 */
package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.Idea.IdeaWall;
import com.galvodex.rangers.morpher.msqrd.Idea.ideaGrid;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ImageServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-11: ideaGrid and IdeaWall against the stubs/ image server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdeasTest.ShadowScanner.class)
public class IdeasTest {

    /** The device's media scanner: reports the scan of the file as done. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs synchronously and gets only the first path, always with the same
            // Uri that the set-as test later expects.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/7"));
        }
    }

    /**
     * The three arrays run in parallel: index i names the image, the spinner and the clickable
     * frame of slot i.
     */
    private static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};
    private static final int[] SLOTS = {R.id.frmImage01, R.id.frmImage02, R.id.frmImage03, R.id.frmImage04, R.id.frmImage05, R.id.frmImage06};
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real one is read back for the base URL.
        server = ImageServer.start(0, new File("stubs/ideas"));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // This must happen before any activity is built so the screens use this server.
        AppUtils.setPrefString(app, AppConstants.KEY_IDEA_BASE_URL, base);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static File served(String category, int number) {
        // For example, served("Hindi", 7) is stubs/ideas/Hindi/1 (7).jpg. The space in the name is
        // why the URL prefix ends in %20(.
        return new File("stubs/ideas/" + category + "/1 (" + number + ").jpg");
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertShows(File image, ImageView view) throws Exception {
        assertNotNull(image.getName(), view.getDrawable());
        // The view is drawn at its own size, so the check covers how the image is scaled and
        // placed.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        byte[] bytes = Files.readAllBytes(image.toPath());
        int expected = centre(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)), actual = centre(drawn);
        // The shifts 0, 8 and 16 check blue, green and red, each within 12 of the expected value.
        // Alpha is not checked, so small resampling differences still pass.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(image.getName(), expected >> shift & 0xff, actual >> shift & 0xff, 12);
        }
    }

    private ideaGrid grid(String category) {
        // The url_path extra names the category folder the grid pages through.
        return Robolectric.buildActivity(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", category)).setup().get();
    }

    /** Waits for the six slots to finish, then checks slot i shows image first+i (or nothing when the server has none). */
    private static void assertPage(final Activity grid, String category, int first) throws Exception {
        assertTrue(TestImages.waitFor(() -> {
            for (int spinner : SPINNERS) {
                // Every spinner must be GONE, which shows that each slot has finished, whether it
                // loaded or failed.
                if (grid.findViewById(spinner).getVisibility() != View.GONE) return false;
            }
            return true;
        }));
        for (int i = 0; i < 6; i++) {
            ImageView view = (ImageView) grid.findViewById(IMAGES[i]);
            // When the server has no file for a slot, the slot must stay empty; pages past the
            // last image are checked this way.
            if (served(category, first + i).exists()) {
                assertShows(served(category, first + i), view);
            } else {
                assertNull(view.getDrawable());
            }
        }
    }

    private Intent tap(Activity grid, int slot) {
        grid.findViewById(SLOTS[slot]).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void gridLoadsPagesWrapsAndOpensTheTappedImage() throws Exception {
        ideaGrid grid = grid("Hindi");
        assertPage(grid, "Hindi", 1);
        grid.findViewById(R.id.frm_next).performClick();
        // Next moves forward by six, from image 1 to image 7.
        assertPage(grid, "Hindi", 7);
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "Hindi", 1);

        // previous on the first page wraps to the last one: 55..60 for Hindi (maxPosition 60)
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "Hindi", 55);
        assertEquals(55, tap(grid, 0).getIntExtra("imgposition", 0));
        Intent last = tap(grid, 5);
        assertEquals(IdeaWall.class.getName(), last.getComponent().getClassName());
        assertEquals(60, last.getIntExtra("imgposition", 0));
        // The wall gets the URL up to the image number, with the space percent-encoded, plus a
        // separate position.
        assertEquals(base + "Hindi/1%20(", last.getStringExtra("imgurl_name"));

        grid.findViewById(R.id.frm_next).performClick();
        // Next on the last page wraps back to the first.
        assertPage(grid, "Hindi", 1);
        assertEquals(3, tap(grid, 2).getIntExtra("imgposition", 0));
    }

    private IdeaWall wall(String category, int slot) throws Exception {
        ideaGrid grid = grid(category);
        // The wall is built from the intent the tapped slot recorded. On the first page slot s
        // opens image s + 1, so wall("love", 1) shows image 2.
        final IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, tap(grid, slot)).setup().get();
        awaitPhoto(wall);
        return wall;
    }

    private static void awaitPhoto(final IdeaWall wall) throws Exception {
        // The progress view goes GONE once the photo's load has ended.
        assertTrue(TestImages.waitFor(() -> wall.findViewById(R.id.progress).getVisibility() == View.GONE));
    }

    /** The image fills the view's width or height and sits in its centre: fitted, at zoom scale 1. */
    private static void assertFitted(ImageView view) {
        RectF shown = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        // The drawable's bounds are mapped through the image matrix into view coordinates before
        // being checked.
        view.getImageMatrix().mapRect(shown);
        assertEquals(view.getWidth() / 2f, shown.centerX(), 1);
        assertEquals(view.getHeight() / 2f, shown.centerY(), 1);
        assertTrue(shown.toString(), Math.abs(shown.width() - view.getWidth()) <= 1 || Math.abs(shown.height() - view.getHeight()) <= 1);
    }

    @Test
    public void wallShowsZoomsAndPagesImages() throws Exception {
        IdeaWall wall = wall("love", 1);
        ImageView photo = (ImageView) wall.findViewById(R.id.imgFullPhoto);
        assertShows(served("love", 2), photo);
        assertFitted(photo);
        TestImages.pinch(photo, 100, 100, 120, 140, 160, 160);
        float[] matrix = new float[9];
        photo.getImageMatrix().getValues(matrix);
        // An x-scale above 1.3 counts as zoomed, and the centre must still show the same image.
        assertTrue("zoomed " + matrix[Matrix.MSCALE_X], matrix[Matrix.MSCALE_X] > 1.3f);
        assertShows(served("love", 2), photo);
        // Each step pairs a button with the image expected after it: next to 3, previous to 2,
        // previous to 1. Each new image must come back fitted.
        for (int[] step : new int[][]{{R.id.img_next, 3}, {R.id.img_previous, 2}, {R.id.img_previous, 1}}) {
            wall.findViewById(step[0]).performClick();
            awaitPhoto(wall);
            assertShows(served("love", step[1]), photo);
            assertFitted(photo);
        }
    }

    /** Clicks the action, waits for the download and checks the album file holds the server's bytes. */
    private File download(IdeaWall wall, int action, int number) throws Exception {
        final View delete = wall.findViewById(R.id.frmdelete);
        // Delete stays hidden until a download succeeds; afterwards download is hidden and delete
        // is shown.
        assertEquals(View.GONE, delete.getVisibility());
        wall.findViewById(action).performClick();
        assertTrue(TestImages.waitFor(() -> delete.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // The name must end in a 14-digit stamp and "_0" plus the number, so number 4 matches
        // "..._04.jpg"; two-digit numbers would not fit this pattern.
        File[] saved = new File(AppUtils.getAlbumDirectory(app, false)).listFiles((dir, name) -> name.matches("Rangers Face Morpher_\\d{14}_0" + number + "\\.jpg"));
        assertEquals(1, saved.length);
        // The bytes are compared with the English folder, so every caller opens English images.
        assertArrayEquals(Files.readAllBytes(served("English", number).toPath()), Files.readAllBytes(saved[0].toPath()));
        return saved[0];
    }

    @Test
    public void downloadSavesIntoTheAlbumAndDeleteRemovesIt() throws Exception {
        IdeaWall wall = wall("English", 3);
        // Slot 3 opens image 4.
        File saved = download(wall, R.id.frmDownload, 4);
        wall.findViewById(R.id.frmdelete).performClick();
        // Delete removes the album file, brings download back and hides delete again.
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperDownloadsThenOffersSetAs() throws Exception {
        IdeaWall wall = wall("English", 4);
        // Slot 4 opens image 5. The set-as intent is started only after the download.
        download(wall, R.id.frmSetAsWallpaper, 5);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", setAs.getAction());
        // This Uri comes only from ShadowScanner, so the intent is built from the scan's result.
        assertEquals(Uri.parse("content://media/external/images/media/7"), setAs.getData());
        assertEquals("image/*", setAs.getType());
    }

    @Test
    public void shareDownloadsThenSharesTheFile() throws Exception {
        IdeaWall wall = wall("English", 5);
        // Slot 5 opens image 6. Sharing needs the same download first.
        File saved = download(wall, R.id.action_bar_icon_downloand, 6);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing sends the file Uri of the saved album file, not the scanner's content Uri.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFailedDownloadIsReportedAndNothingIsShared() throws Exception {
        IdeaWall wall = wall("hug", 5);
        wall.findViewById(R.id.img_next).performClick();
        // Slot 5 opens image 6, and two taps on next reach image 8.
        wall.findViewById(R.id.img_next).performClick();
        awaitPhoto(wall);
        // the server has no image 8: the share download fails
        ShadowToast.reset();
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        assertTrue(TestImages.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(app.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        // When the download fails, nothing is started and both controls stay as they were.
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    private static void assertConnectionAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_not_available),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Dismissing makes the next call fail unless a new alert is shown.
        alert.dismiss();
    }

    @Test
    public void withoutConnectionEveryScreenShowsTheAlert() throws Exception {
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ideaGrid grid = grid("English");
        assertConnectionAlert();
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());
        // Without a connection the grid still opens the wall on a tap, and the wall then shows the
        // alert.
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, tap(grid, 0)).setup().get();
        assertConnectionAlert();
        for (int action : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            wall.findViewById(action).performClick();
            assertConnectionAlert();
        }
        // None of the three failed actions shows delete.
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }
}
