/*
 * Robolectric tests that drive the photo editor screen through its image, effect, adjust, brush,
 * sticker, crop, save and update-broadcast features. The screen is opened on a PNG written to
 * external storage, and the test checks what it shows by reading pixels from the background bitmap
 * or from a render of the main frame. Because loaders post work to the main looper, every click is
 * followed by a fixed idle or by polling with TestImages.waitFor. Each test starts with open(),
 * which fills the shared magic and shadow fields that all later helpers read.
 */
package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvodex.rangers.morpher.msqrd.Activity.CropActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.MagicActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.SharePhoto;
import com.galvodex.rangers.morpher.msqrd.Activity.StickerActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.TextActivity;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import shadows.ShadowGPUImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class)
public class PhotoEditorTest {

    /**
     * Solid colour of the default test image, 0x88 in each of red, green and blue, so a pixel that
     * still equals it proves nothing changed the picture there.
     */
    private static final int GREY = 0xFF888888;
    private MagicActivity magic;
    private ShadowActivity shadow;

    private static File image(String name, int color) throws Exception {
        return TestImages.png(Environment.getExternalStorageDirectory(), name, 120, 80, color);
    }

    /**
     * Builds, sets up and returns nothing but the opened screen. It rewrites magic and shadow, so
     * calling it a second time in one test moves every later helper to the new instance.
     */
    private void open(File image) throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // The 0x20000 value declares OpenGL ES 2.0 (major version in the upper 16 bits) on the
        // shadow activity manager before the activity is built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        magic = Robolectric.buildActivity(MagicActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                .putExtra("image_uri", image.getAbsolutePath())).setup().get();
        shadow = shadowOf(magic);
        // Setup returns before the image is loaded, so this polls until the background holds a
        // drawable; if it never does, waitFor gives up after its 200 tries and the assertion
        // fails.
        assertTrue(TestImages.waitFor(() -> background().getDrawable() != null));
        settle();
    }

    private static void settle() {
        // Moves the fake main-looper clock forward 600 ms, running every task posted or delayed
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void click(int id) {
        magic.findViewById(id).performClick();
        settle();
    }

    private ImageView background() {
        return (ImageView) magic.findViewById(R.id.img_main_background);
    }

    /**
     * This fails with a ClassCastException if the background holds anything other than a
     * BitmapDrawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) background().getDrawable()).getBitmap();
    }

    private Bitmap frame() {
        // Renders the whole main frame layout through AppUtils.getBitmapFromView. The brush checks
        // read pixels from this render, not from shown().
        return AppUtils.getBitmapFromView(magic.findViewById(R.id.layout_main_frame));
    }

    /**
     * Works for any activity that has a RecyclerView, not just the editor. It waits for an
     * adapter, scrolls so the row gets bound, then waits for the row's view holder to exist before
     * clicking it.
     */
    private static void clickItem(Activity activity, int recyclerId, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        assertTrue(TestImages.waitFor(() -> list.getAdapter() != null));
        list.scrollToPosition(position);
        assertTrue(TestImages.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Sends one down, one move and one up event with the same timestamp, so the gesture jumps
     * straight from the start point to the end point with no steps in between.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    private static String dialogMessage() {
        // Reads the most recent dialog; it fails if none was shown or if it is not a support
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensFittedAndEffectsApplyLookupTablesOrRestore() throws Exception {
        open(image("grey.png", GREY));
        View frame = magic.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), shown().getWidth());
        // Height follows the 120x80 aspect ratio, with 1 pixel of tolerance for rounding. For
        // example, a 480-pixel-wide frame expects 480*80/120 = 320.
        assertEquals(frame.getWidth() * 80 / 120, shown().getHeight(), 1);
        assertEquals(GREY, shown().getPixel(10, 10));

        click(R.id.img_effect);
        RecyclerView effects = (RecyclerView) magic.findViewById(R.id.effects_layout);
        // The list is expected to hold 21 entries. Position 0 restores the original image, and
        // position 11 is the lookup10 filter named below.
        assertEquals(21, effects.getAdapter().getItemCount());
        clickItem(magic, R.id.effects_layout, 11);
        assertTrue(TestImages.waitFor(() -> shown().getPixel(10, 10) != GREY));
        int filtered = shown().getPixel(10, 10);
        // lookup10 is tinted cyan: red falls, green and blue rise
        assertTrue(Color.red(filtered) < 0x70 && Color.green(filtered) > 0xA0 && Color.blue(filtered) > 0xA0);
        // Only the chosen row takes the accent colour; its neighbour at position 10 stays
        // transparent.
        assertEquals(magic.getResources().getColor(R.color.accent), background(effects, 11));
        assertEquals(Color.TRANSPARENT, background(effects, 10));

        clickItem(magic, R.id.effects_layout, 0);
        assertTrue(TestImages.waitFor(() -> shown().getPixel(10, 10) == GREY));
    }

    /**
     * Overload of background() that reads a row's background colour; it expects the row background
     * to be a ColorDrawable.
     */
    private static int background(RecyclerView list, int position) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void adjustBakesBrightnessAndTemperatureOrCancels() throws Exception {
        open(image("grey.png", GREY));
        click(R.id.img_adj);
        click(R.id.ll_img_brightness);
        ((SeekBar) magic.findViewById(R.id.seekbar_adjust)).setProgress(150);
        click(R.id.img_saveEffect);
        assertEquals(0xFF888888 + 0x323232, shown().getPixel(10, 10));
        // Saving bakes the change into the bitmap, so no live colour filter is left on the view.
        assertNull(background().getColorFilter());

        click(R.id.ll_img_temp);
        View colorBar = magic.findViewById(R.id.seekbar_adjustTemp);
        // Dragging across the full width of the temperature bar warms the image. Red keeps the
        // brightened 0xBA while blue falls below 0x60.
        drag(colorBar, 0, 5, colorBar.getWidth(), 5);
        click(R.id.img_saveEffect);
        int warm = shown().getPixel(10, 10);
        assertTrue(Color.red(warm) == 0xBA && Color.blue(warm) < 0x60);

        click(R.id.ll_img_temp);
        drag(colorBar, 0, 5, 1, 5);
        // Before saving, the temperature preview is only a colour filter; cancel removes it and
        // leaves the pixels that were already baked.
        assertTrue(background().getColorFilter() != null);
        click(R.id.img_cancel);
        assertNull(background().getColorFilter());
        assertEquals(warm, shown().getPixel(10, 10));
    }

    @Test
    public void magicBrushPaintsUndoesClearsAndIsSavedThenShared() throws Exception {
        open(image("grey.png", GREY));
        click(R.id.img_magic_brush);
        clickItem(magic, R.id.brush_effects_layout, 2);
        View overlay = magic.findViewById(R.id.brushoverlay);
        // Colour expected from brush entry 2. Each stroke runs from x 50 to x 250, so x 150 is a
        // point on the stroke.
        int brush = 0xFF1E88E5;
        drag(overlay, 50, 50, 250, 50);
        assertEquals(brush, frame().getPixel(150, 50));
        // Undo removes only the last stroke; delete below clears every stroke.
        click(R.id.layMagicBrushUndo);
        assertEquals(GREY, frame().getPixel(150, 50));
        drag(overlay, 50, 50, 250, 50);
        drag(overlay, 50, 100, 250, 100);
        click(R.id.layMagicBrushDelete);
        assertEquals(GREY, frame().getPixel(150, 50));
        assertEquals(GREY, frame().getPixel(150, 100));
        drag(overlay, 50, 50, 250, 50);
        // After done, brush mode ends, so the later drag at y 100 must leave the picture grey.
        click(R.id.layMagicBrushDone);
        drag(overlay, 50, 100, 250, 100);
        assertEquals(GREY, frame().getPixel(150, 100));

        click(R.id.img_save);
        // Saving finishes the editor and passes the written file's path to SharePhoto as
        // image_uri. That file keeps the stroke from before done and has none at y 100.
        assertTrue(TestImages.waitFor(magic::isFinishing));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        assertEquals(brush, saved.getPixel(150, 50));
        assertEquals(GREY, saved.getPixel(150, 100));

        SharePhoto sharePhoto = Robolectric.buildActivity(SharePhoto.class, share).setup().get();
        assertTrue(TestImages.waitFor(() -> ((ImageView) sharePhoto.findViewById(R.id.crop_photo)).getDrawable() != null));
        // The Facebook share button is expected to be hidden; the generic share goes through a
        // chooser whose wrapped send intent streams the saved file's Uri.
        assertEquals(View.GONE, sharePhoto.findViewById(R.id.share_facebook).getVisibility());
        sharePhoto.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(sharePhoto).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(share.getStringExtra("image_uri"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textAndEmojiBecomeStickersThatLockAndRemoveLeave() throws Exception {
        open(image("grey.png", GREY));
        View canvas = magic.findViewById(R.id.canvasView);
        click(R.id.img_textplus);
        ShadowActivity.IntentForResult textRequest = shadow.getNextStartedActivityForResult();
        // Text editing is started for result with request code 444, and the emoji picker with 333.
        // Each result is fed back through receiveResult and adds one child to the canvas view.
        assertEquals(444, textRequest.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textRequest.intent).setup().get();
        text.findViewById(R.id.btn_done).performClick();
        // Pressing done with empty text returns RESULT_CANCELED. The activity is then rebuilt from
        // the same request intent, so the second attempt starts from a fresh state.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        text = Robolectric.buildActivity(TextActivity.class, textRequest.intent).setup().get();
        ((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
        text.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap written = BitmapFactory.decodeFile(shadowOf(text).getResultIntent().getStringExtra("text_path"));
        // The text screen writes the rendered text to a file named by the text_path extra, and the
        // check only asks that it holds at least one pure white pixel.
        assertTrue(hasWhite(written));
        shadow.receiveResult(textRequest.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        assertEquals(1, ((android.view.ViewGroup) canvas).getChildCount());

        click(R.id.img_emoji);
        ShadowActivity.IntentForResult emojiRequest = shadow.getNextStartedActivityForResult();
        assertEquals(333, emojiRequest.requestCode);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, emojiRequest.intent).setup().get();
        clickItem(stickers, R.id.recyclerViewEmojie, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        shadow.receiveResult(emojiRequest.intent, Activity.RESULT_OK, shadowOf(stickers).getResultIntent());
        assertEquals(2, ((android.view.ViewGroup) canvas).getChildCount());

        click(R.id.img_lock);
        // The first lock click swaps the icon to btn_unlock and puts a touch listener on the
        // background; the second click removes it.
        assertEquals(R.drawable.btn_unlock, shadowOf(((ImageView) magic.findViewById(R.id.img_lock)).getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(background()).getOnTouchListener() != null);
        click(R.id.img_lock);
        assertNull(shadowOf(background()).getOnTouchListener());

        click(R.id.img_emojiremove);
        // Remove clears both stickers at once, taking the canvas from two children to zero.
        assertEquals(0, ((android.view.ViewGroup) canvas).getChildCount());
    }

    /**
     * Scans every pixel in columns and stops at the first one that is exactly opaque white; it
     * returns false for a bitmap with no such pixel.
     */
    private static boolean hasWhite(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void addPhotoReplacesBackgroundAndCropLoadsTheCrop() throws Exception {
        open(image("grey.png", GREY));
        String missing = magic.getString(R.string.Picture_not_exist_in_memory_card);
        click(R.id.img_crop);
        // Crop is refused with this toast until a photo has been added.
        assertEquals(missing, ShadowToast.getTextOfLatestToast());

        click(R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The toast is reset so that the next assertion can only pass on a toast raised by the
        // nonexistent-file result.
        ShadowToast.reset();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere.png"))));
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        File blue = image("blue.png", Color.BLUE);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blue)));
        assertTrue(TestImages.waitFor(() -> shown().getPixel(5, 5) == Color.BLUE));
        // A picked photo replaces the background at its own 120-pixel width, unlike the opening
        // image and the crop result, which are fitted to the frame.
        assertEquals(120, shown().getWidth());

        click(R.id.img_crop);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(393, crop.requestCode);
        // Crop is started with request code 393, passes the picked file as image-path, and reads
        // the result from cropp_path.
        assertEquals(blue.getAbsolutePath(), crop.intent.getStringExtra("image-path"));
        File cropped = TestImages.png(Environment.getExternalStorageDirectory(), "crop.png", 60, 60, Color.GREEN);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropp_path", cropped.getAbsolutePath()));
        assertTrue(TestImages.waitFor(() -> shown().getPixel(5, 5) == Color.GREEN));
        assertEquals(magic.findViewById(R.id.layout_main_frame).getWidth(), shown().getWidth());
    }

    @Test
    public void backAsksToSaveOrDiscard() throws Exception {
        open(image("grey.png", GREY));
        // Empties the album directory first, so the saved-frame counts below start from zero.
        for (File old : new File(AppUtils.getAlbumDirectory(magic, true)).listFiles()) {
            old.delete();
        }
        magic.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(magic.isFinishing());
        assertEquals(0, AppUtils.getSavedFrames().size());

        open(image("grey.png", GREY));
        // On the second instance, the toolbar back button raises the same dialog. The positive
        // button saves one frame and finishes, but unlike img_save it starts no further activity.
        click(R.id.img_back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestImages.waitFor(magic::isFinishing));
        assertEquals(1, AppUtils.getSavedFrames().size());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void updateBroadcastShowsUpdateOrDisablesTheService() throws Exception {
        open(image("grey.png", GREY));
        String pkg = magic.getPackageName();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(magic);
        // The local broadcast's action and extra key are both prefixed with the package name.
        // Status 1 with adsFlag 1 is expected to enable ads and show an update dialog carrying the
        // JSON message.
        broadcasts.sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA",
                "{\"status\":1,\"adsFlag\":1,\"updateInfo\":{\"updateType\":1,\"versionCode\":99,\"message\":\"New version\"}}"));
        settle();
        assertTrue(AppUtils.isAdEnabled(magic));
        assertEquals("New version", dialogMessage());

        // Status 3 switches the screen into a no-service state. Later tool clicks then show the
        // service message and leave the effects panel hidden.
        broadcasts.sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", "{\"status\":3}"));
        settle();
        assertEquals(magic.getString(R.string.no_service_available), dialogMessage());
        click(R.id.img_effect);
        assertEquals(AppConstants.KEY_SERVICE_MESSAGE, dialogMessage());
        assertEquals(View.GONE, magic.findViewById(R.id.effects_hor).getVisibility());
    }
}
