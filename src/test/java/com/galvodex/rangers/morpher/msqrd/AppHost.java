package com.galvodex.rangers.morpher.msqrd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvodex.rangers.morpher.msqrd.Activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher under Robolectric, the app's host, and writes a picture
 * of its window to target/screens/launcher.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume; visible() attaches the window, so the decor view
        // gets a size.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
        View window = launcher.getWindow().getDecorView();
        // createBitmap throws when the width or height is 0, so the window must be laid out first.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screens/launcher.png");
        // Creates the folder under the working directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher window written to " + file.getAbsolutePath());
    }
}
