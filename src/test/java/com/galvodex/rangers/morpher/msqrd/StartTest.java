/*
 * Robolectric tests that check the launcher's buttons start the right screens with the right
 * extras, and that each main screen survives setup when given the extras it expects. The launcher
 * test follows the image pick result through to the editor intent and maps each category button to
 * its category string.
 */
package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Environment;

import com.galvodex.rangers.morpher.msqrd.Activity.Edit_photo;
import com.galvodex.rangers.morpher.msqrd.Activity.ImageViewsActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.LauncherActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.MagicActivity;
import com.galvodex.rangers.morpher.msqrd.Activity.MyWorksActivity;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.Idea.IdeaWall;
import com.galvodex.rangers.morpher.msqrd.Idea.ideaGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setClass changes the caller's intent in place, then the activity is built and taken through
     * its full setup lifecycle.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void launcherButtonsOpenTheirScreens() throws Exception {
        LauncherActivity launcher = open(LauncherActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(launcher);

        launcher.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File photo = TestImages.png(Environment.getExternalStorageDirectory(), "photo.png");
        // A RESULT_OK pick result is expected to open Edit_photo, passing the picked file's
        // absolute path as image_uri.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_uri"));

        launcher.findViewById(R.id.btn_my_works).performClick();
        assertEquals(MyWorksActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The two arrays pair up by index, so each button must send ideaGrid its matching url_path
        // string; they must stay the same length and in the same order.
        int[] buttons = {R.id.btn_english, R.id.btn_hindi, R.id.btn_hug, R.id.btn_love};
        String[] categories = {"English", "Hindi", "hug", "love"};
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            Intent ideas = shadow.getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), ideas.getComponent().getClassName());
            assertEquals(categories[i], ideas.getStringExtra("url_path"));
        }
    }

    @Test
    public void firstCommitScreensOpenFromTheirStarts() throws Exception {
        File photo = TestImages.png(Environment.getExternalStorageDirectory(), "photo.png");
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // Declares OpenGL ES 2.0 before any screen is built, because the editor screens are opened
        // in this test.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);

        assertFalse(open(Edit_photo.class, new Intent().putExtra("image_uri", photo.getAbsolutePath())).isFinishing());
        assertFalse(open(MagicActivity.class, new Intent().putExtra("image_uri", photo.getAbsolutePath())).isFinishing());
        assertFalse(open(MyWorksActivity.class, new Intent()).isFinishing());

        // The work file is written into the album directory. FrameCategory is a JSON object whose
        // single value is that file's path, with start and total given as strings.
        File work = TestImages.png(new File(AppUtils.getAlbumDirectory(RuntimeEnvironment.getApplication(), true)), "work.png");
        // Only checks that setup completes without throwing; unlike its neighbours, it makes no
        // assertion about finishing.
        assertNotNull(open(ImageViewsActivity.class, new Intent().putExtra("start", "0").putExtra("total", "1")
                .putExtra("FrameCategory", "{\"a\":\"" + work.getAbsolutePath() + "\"}")));
        assertFalse(open(ideaGrid.class, new Intent().putExtra("url_path", "English")).isFinishing());
        // The image URL points at the local loopback address on port 1.
        assertFalse(open(IdeaWall.class, new Intent().putExtra("imgposition", 1)
                .putExtra("imgurl_name", "http://127.0.0.1:1/English/1%20(")).isFinishing());
    }
}
