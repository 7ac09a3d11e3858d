/*
 * Lets the user crop a photo decoded from a file path and saves the crop as a PNG. The intent
 * extras choose the mode. With "image-path" it is a for-result crop step; otherwise it reads
 * "image_uri" and hands the crop on to MagicActivity. Both modes write to the same fixed file
 * name, so each save replaces the previous crop.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.R;

import java.io.FileOutputStream;

/**
 * Crops an image with a movable, resizable crop frame; Done saves the crop under ShareUtils.APP_DIR.
 * Started with "image_uri" (Edit_photo) it then opens MagicActivity with the crop; started for
 * result with "image-path" (MagicActivity) it returns RESULT_OK with "cropp_path". Back cancels.
 */
public class CropActivity extends BaseActivity {

    CropImageView cropImageView;
    boolean forResult;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop);
        // The mode is fixed at start by which key the caller set; "image-path" wins if both are
        // present.
        forResult = getIntent().hasExtra("image-path");
        String imagePath = getIntent().getStringExtra(forResult ? "image-path" : "image_uri");
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.txtDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        String cropPath = ShareUtils.APP_DIR + "crop.png";
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(cropPath)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            DebugLog.logException(e);
            Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
            // On failure the screen stays open with no result set, so the user can retry or go
            // back.
            return;
        }
        if (forResult) {
            setResult(RESULT_OK, new Intent().putExtra("cropp_path", cropPath));
        } else {
            startActivity(new Intent(getActivity(), MagicActivity.class).putExtra("image_uri", cropPath));
        }
        // Finishes in both modes; in the forward mode this keeps the crop screen off the back
        // stack behind MagicActivity.
        finish();
    }
}
