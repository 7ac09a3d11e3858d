/*
 * Robolectric tests that drive the photo editor from opening through placing stickers to saving
 * and cropping. Started activities are not launched here, so each screen is rebuilt from the
 * intent Robolectric recorded. Background work is awaited with TestImages.waitFor, and views are
 * drawn into bitmaps so single pixels can be checked. Touches are built as multi-pointer
 * MotionEvents and sent through dispatchTouchEvent. Every editor test first calls openEditor,
 * which returns only once the sticker folders exist and the photo is shown, so later taps find
 * full lists.
 */
package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.galvodex.rangers.morpher.msqrd.Activity.CropActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.Edit_photo;
import com.galvodex.rangers.morpher.msqrd.Activity.MagicActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.StickerList;
import com.galvodex.rangers.morpher.msqrd.Activity.StikerEdit;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceStickerEditorTest {
    /**
     * Rendered pixels are compared with this value exactly, so it marks a point covered by the
     * drawn half of the kids sticker; a transparent point reads 0 instead.
     */
    static final int KIDS = 0xFFFFC107; // sticker/kids/1.png: the lower half of a disc, 48 x 48

    /**
     * setClass changes the intent that is passed in, so a recorded intent without a component
     * still resolves. setup() then takes the activity through create, start and resume before it
     * is returned.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Edit_photo as the launcher opens it, after its sticker folders are unzipped and the photo shows. */
    static Edit_photo openEditor() throws Exception {
        // A solid 120 x 80 red photo, so any red pixel seen after saving comes from the photo and
        // not from a sticker.
        File photo = TestImages.png(Environment.getExternalStorageDirectory(), "photo.png", 120, 80, Color.RED);
        final Edit_photo editor = open(Edit_photo.class, new Intent().putExtra("image_uri", photo.getAbsolutePath()));
        // All three must hold at once: the archive is gone, a known sticker has been extracted and
        // the main image has a drawable. Until then the sticker lists could come up empty.
        assertTrue(TestImages.waitFor(() -> !new File(ShareUtils.APP_DIR + "sticker.zip").exists()
                && new File(ShareUtils.APP_DIR + "sticker/kids/1.png").exists()
                && ((ImageView) editor.findViewById(R.id.img_main)).getDrawable() != null));
        return editor;
    }

    /**
     * The canvas holds one child view per placed sticker, so tests count its children to see
     * stickers added or deleted.
     */
    static ViewGroup canvas(Activity editor) {
        return (ViewGroup) editor.findViewById(R.id.canvasView);
    }

    /** Taps the button, opens the StickerList it starts and taps its first sticker; the sticker lands on the canvas. */
    static StickerList pickSticker(Edit_photo editor, int button) throws Exception {
        // The count is taken before the tap, so the final wait looks for exactly one new sticker
        // even when others are already placed.
        final int before = canvas(editor).getChildCount();
        editor.findViewById(button).performClick();
        // getNextStartedActivity consumes the intent the button recorded; the list is built from
        // it because Robolectric does not start it.
        StickerList list = open(StickerList.class, shadowOf(editor).getNextStartedActivity());
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerViewEmojie);
        assertTrue(TestImages.waitFor(() -> grid.getChildCount() > 0));
        // The holder for position 0 exists only after the grid has laid out its children, which is
        // why the wait above comes first.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.isFinishing());
        // The sticker reaches the editor's canvas after the list finishes, so this waits instead
        // of checking at once.
        assertTrue(TestImages.waitFor(() -> canvas(editor).getChildCount() == before + 1));
        return list;
    }

    /**
     * The view must already be laid out: createBitmap rejects a zero width or height.
     */
    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Only exact opaque white is counted. The tests read a nonzero count as a selection frame
     * drawn around a sticker and zero as no frame.
     */
    static int whitePixels(View view) {
        Bitmap bitmap = render(view);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }

    /** One touch event with a pointer at each (x, y) pair, dispatched to the view. */
    static void touch(View view, int action, float... xy) {
        // Each (x, y) pair becomes one pointer, so the pointer count is xy.length / 2 and a lone
        // trailing value is ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the second finger keeps id 1 in every event of a
            // pinch.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta and button state are 0, precision is 1 and the source is the
        // touchscreen. For example, touch(v, ACTION_MOVE, 10, 20, 30, 40) sends one event with
        // pointer 0 at (10, 20) and pointer 1 at (30, 40).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * A single MOVE jumps straight to the end point, so the code under test sees the whole (dx,
     * dy) delta in one step.
     */
    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers from a1 and b1 to a2 and b2. */
    static void pinch(View view, float ax1, float ay1, float bx1, float by1, float ax2, float ay2, float bx2, float by2) {
        // Shifting 1 into the action's pointer-index bits marks pointer index 1 as the finger that
        // goes down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, ax1, ay1);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, ax1, ay1, bx1, by1);
        // One MOVE carries both fingers to their end points, so the change in distance and angle
        // arrives in a single step.
        touch(view, MotionEvent.ACTION_MOVE, ax2, ay2, bx2, by2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, ax2, ay2, bx2, by2);
        // By now only the first finger is down, so the closing UP carries that one pointer.
        touch(view, MotionEvent.ACTION_UP, ax2, ay2);
    }

    @Test
    public void menWomenOtherKidsListTheUnzippedFoldersAndAPickLandsOnTheCanvas() throws Exception {
        Edit_photo editor = openEditor();
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other};
        // The expected number of real folders for the men, women and other buttons, in that order.
        int[] folderCounts = {16, 18, 10};
        for (int b = 0; b < buttons.length; b++) {
            editor.findViewById(buttons[b]).performClick();
            Intent intent = shadowOf(editor).getNextStartedActivity();
            int folders = 0;
            // The intent carries extras c1 to c20. Unused ones hold "NO/NO/NO", and each real one
            // must be a folder under APP_DIR that is not empty.
            for (int i = 1; i <= 20; i++) {
                String folder = intent.getStringExtra("c" + i);
                if (!folder.equals("NO/NO/NO")) {
                    folders++;
                    assertTrue(folder, new File(ShareUtils.APP_DIR + folder).list().length > 0);
                }
            }
            assertEquals(folderCounts[b], folders);
            StickerList list = open(StickerList.class, intent);
            // The list's adapter must show one item per real folder.
            assertEquals(folders, ((RecyclerView) list.findViewById(R.id.recyclerViewEmojie)).getAdapter().getItemCount());
        }
        editor.findViewById(R.id.img_kids).performClick();
        // The kids button is checked only by its sticker_type extra here.
        assertEquals("kid", shadowOf(editor).getNextStartedActivity().getStringExtra("sticker_type"));

        pickSticker(editor, R.id.img_men);
        View sticker = canvas(editor).getChildAt(0);
        Bitmap menArt = BitmapFactory.decodeFile(ShareUtils.APP_DIR + "sticker/men/hair_style/1.png");
        // The canvas was empty, so child 0 is the men sticker. Pixel (24, 24) of the source art
        // must appear at the centre of the sticker view, so the art is expected to be drawn
        // centred in it.
        assertEquals(menArt.getPixel(24, 24), render(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
    }

    @Test
    public void celebrityPickGoesThroughStikerEditOntoTheCanvas() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        // The celebrity button opens a dialog instead of starting an activity, and its grid
        // settles at six items.
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        assertTrue(TestImages.waitFor(() -> grid.getChildCount() == 6));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        String asset = intent.getStringExtra("sticker_path");
        // The pick starts StikerEdit with an asset path under /android_asset/emoji1/.
        assertTrue(asset, asset.startsWith("/android_asset/emoji1/emoji_"));

        StikerEdit stikerEdit = open(StikerEdit.class, intent);
        // The edit screen shows the asset at an intrinsic width of 48.
        assertEquals(48, ((ImageView) stikerEdit.findViewById(R.id.img_sticker)).getDrawable().getIntrinsicWidth());
        stikerEdit.findViewById(R.id.txtDone).performClick();
        assertTrue(stikerEdit.isFinishing());
        assertTrue(TestImages.waitFor(() -> canvas(editor).getChildCount() == 1));
        // AssetManager takes paths relative to the assets root, so the /android_asset/ prefix is
        // cut off first.
        Bitmap art = BitmapFactory.decodeStream(editor.getAssets().open(asset.substring("/android_asset/".length())));
        View sticker = canvas(editor).getChildAt(0);
        assertEquals(art.getPixel(24, 24), render(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
    }

    @Test
    public void stickersMoveScaleRotateTakeTheSelectionAndDelete() throws Exception {
        Edit_photo editor = openEditor();
        pickSticker(editor, R.id.img_kids);
        ViewGroup canvas = canvas(editor);
        View first = canvas.getChildAt(0);
        // These numbers are used both as canvas touch points and as pixels in the sticker's own
        // render, so the test relies on the two sharing an origin.
        float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;
        assertTrue(whitePixels(first) > 0); // selected: framed

        // The drag starts 10 below the centre, inside the drawn lower half, and moves 60 to the
        // right.
        drag(canvas, cx, cy + 10, 60, 0);
        assertEquals(KIDS, render(first).getPixel((int) cx + 60, (int) cy + 10));
        // The point left behind now reads transparent, so the sticker moved and was not copied.
        assertEquals(0, render(first).getPixel((int) cx, (int) cy + 10));

        // fingers 40 apart across the middle -> 80 apart down it: twice the size, turned a quarter clockwise
        cx += 60;
        // After the move the centre is at cx + 60. The fingers start 40 apart across it and end 80
        // apart down it.
        pinch(canvas, cx - 20, cy, cx + 20, cy, cx, cy - 40, cx, cy + 40);
        // A clockwise quarter turn sends the drawn lower half to the left. Doubled to 96 wide,
        // that half reaches 48 from the centre, so 30 left is covered and 30 right is empty.
        assertEquals(KIDS, render(first).getPixel((int) cx - 30, (int) cy));
        assertEquals(0, render(first).getPixel((int) cx + 30, (int) cy));

        // The new sticker takes the selection, so the first one loses its frame.
        pickSticker(editor, R.id.img_kids);
        View second = canvas.getChildAt(1);
        assertEquals(0, whitePixels(first));
        assertTrue(whitePixels(second) > 0);
        touch(canvas, MotionEvent.ACTION_DOWN, cx - 30, cy); // on the first one, beside the second
        touch(canvas, MotionEvent.ACTION_UP, cx - 30, cy);
        // A tap reselects the first sticker, and the second one loses its frame.
        assertTrue(whitePixels(first) > 0);
        assertEquals(0, whitePixels(second));

        // The top-left corner sits at (-48, -48) from the centre after doubling. Turning it
        // clockwise, (x, y) -> (-y, x), gives (48, -48), and a DOWN there deletes that sticker.
        touch(canvas, MotionEvent.ACTION_DOWN, cx + 48, cy - 48); // the first one's top-left corner, turned
        assertEquals(1, canvas.getChildCount());
        // The second sticker is left as the only child.
        assertEquals(second, canvas.getChildAt(0));
    }

    @Test
    public void unlockedPhotoDragsAndPinchesAndDropsTheSelection() throws Exception {
        Edit_photo editor = openEditor();
        pickSticker(editor, R.id.img_kids);
        View sticker = canvas(editor).getChildAt(0);
        ImageView lock = (ImageView) editor.findViewById(R.id.img_lock);
        View frame = editor.findViewById(R.id.layout_main_frame);
        View photo = editor.findViewById(R.id.img_main);

        lock.performClick();
        // One click switches the lock to the unlocked icon.
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // A DOWN on the sticker's drawn half selects it and draws its frame.
        touch(canvas(editor), MotionEvent.ACTION_DOWN, sticker.getWidth() / 2f, sticker.getHeight() / 2f + 10);
        assertTrue(whitePixels(sticker) > 0);
        drag(frame, 20, 20, 30, 15); // the photo's touches reach Edit_photo's BrushTouchListener: selection dropped
        assertEquals(0, whitePixels(sticker));
        // Unlocked, the photo is translated by exactly the drag delta.
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(15f, photo.getTranslationY(), 0.01f);
        // The second finger goes from 40 to 80 away from the first along one line, so the photo's
        // scale doubles.
        pinch(frame, 60, 60, 100, 60, 60, 60, 140, 60);
        assertEquals(2f, photo.getScaleX(), 0.01f);

        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(frame, 60, 60, 30, 15);
        // Locked again, a further drag leaves the translation at 30, so the photo ignores touches.
        assertEquals(30f, photo.getTranslationX(), 0.01f);
    }

    @Test
    public void nextSavesPhotoWithStickersAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        pickSticker(editor, R.id.img_kids);
        editor.findViewById(R.id.img_next).performClick();
        // The save runs in the background. peekNextStartedActivity waits without consuming the
        // intent, which getNextStartedActivity then takes.
        assertTrue(TestImages.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        int cx = saved.getWidth() / 2, cy = saved.getHeight() / 2;
        // The sticker, left at its default spot, must land at the centre of the saved image, with
        // its drawn half 10 below the centre.
        assertEquals(KIDS, saved.getPixel(cx, cy + 10));
        assertEquals(Color.RED, saved.getPixel(cx, cy - 20)); // photo behind the sticker's empty half, no frame
        // Point x = 5 lies outside the sticker, so only the photo shows there.
        assertEquals(Color.RED, saved.getPixel(5, cy));
    }

    @Test
    public void cropSavesTheFramedPartForMagicOrAsTheResult() throws Exception {
        File photo = TestImages.png(Environment.getExternalStorageDirectory(), "saved.png", 200, 120, Color.BLUE);
        CropActivity crop = open(CropActivity.class, new Intent().putExtra("image_uri", photo.getAbsolutePath()));
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.cropImageView);
        RectF before = cropView.getActualCropRect();
        // The default crop frame starts smaller than the 200 x 120 image in both directions.
        assertTrue(before.width() < 200 && before.height() < 120);
        drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() / 2f, -8, -6); // the whole frame
        RectF moved = cropView.getActualCropRect();
        // Dragging up and left moves the frame's left and top edges to lower image coordinates.
        assertTrue(moved.left < before.left && moved.top < before.top);
        crop.findViewById(R.id.txtDone).performClick();
        Intent magic = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), magic.getComponent().getClassName());
        Bitmap cropped = BitmapFactory.decodeFile(magic.getStringExtra("image_uri"));
        // The saved crop matches the moved frame within one pixel of rounding, and since the
        // source is all blue its corner is blue too.
        assertEquals(Math.round(moved.width()), cropped.getWidth(), 1);
        assertEquals(Math.round(moved.height()), cropped.getHeight(), 1);
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        assertTrue(crop.isFinishing());

        // Opened with the "image-path" extra instead of "image_uri", Done returns RESULT_OK with
        // the cropped file in "cropp_path" and does not start MagicActivity.
        CropActivity forMagic = open(CropActivity.class, new Intent().putExtra("image-path", photo.getAbsolutePath()));
        forMagic.findViewById(R.id.txtDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(forMagic).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(shadowOf(forMagic).getResultIntent().getStringExtra("cropp_path")));
    }

    @Test
    public void backAfterAnEditAsksAndDiscardCloses() throws Exception {
        Edit_photo untouched = openEditor();
        untouched.onBackPressed();
        // With no edit made, back finishes the editor without asking.
        assertTrue(untouched.isFinishing());

        Edit_photo editor = openEditor();
        // A click on the main photo counts as an edit, so back then shows a dialog instead of
        // finishing.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button discards the edit. The finish may come later, so the test waits for
        // it.
        assertTrue(TestImages.waitFor(editor::isFinishing));
    }
}
