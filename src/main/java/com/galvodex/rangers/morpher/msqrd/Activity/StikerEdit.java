/*
 * Previews one asset sticker and, on Done, saves it as a PNG and broadcasts the file path with
 * ACTION_DASH. The incoming "sticker_path" is an /android_asset/ path, and that prefix is stripped
 * to get the asset name.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.R;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the asset sticker of "sticker_path" ("/android_asset/emoji1/NAME"); Done writes it as a PNG
 * under ShareUtils.APP_DIR, sends ACTION_DASH with that file's path and closes.
 */
public class StikerEdit extends BaseActivity {

    Bitmap sticker;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_stiker_edit);
        String stickerPath = getIntent().getStringExtra("sticker_path");
        // Example: /android_asset/emoji1/NAME opens asset emoji1/NAME. If opening or decoding
        // fails, sticker stays null and the image view stays empty.
        try (InputStream in = getAssets().open(stickerPath.replace("/android_asset/", ""))) {
            sticker = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        ((ImageView) findViewById(R.id.img_sticker)).setImageBitmap(sticker);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.txtDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSticker();
            }
        });
    }

    private void saveSticker() {
        // The file name is fixed, so each save replaces the last one. writeBitmap catches its own
        // exceptions, including for a null sticker, and returns null, which keeps the screen open
        // with a toast.
        String path = AppUtils.writeBitmap(sticker, new File(ShareUtils.APP_DIR, "sticker_edit.png"), Bitmap.CompressFormat.PNG, 100);
        if (path == null) {
            Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
        finish();
    }
}
