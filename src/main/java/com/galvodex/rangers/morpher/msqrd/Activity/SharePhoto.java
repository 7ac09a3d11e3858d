/*
 * Displays a saved image from its file path and offers share buttons. TARGET_IDS and
 * TARGET_PACKAGES are parallel arrays: index i pairs a button with the app package it shares to,
 * and the button is hidden when that package is not installed. A separate button shares through
 * ShareUtils.shareImage without naming an app.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows the saved image ("image_uri") with its share targets; an app's icon shows only when it is installed. */
public class SharePhoto extends BaseActivity {

    /**
     * Must keep the same length and order as TARGET_PACKAGES; index 0 pairs share_facebook with
     * com.facebook.katana.
     */
    private static final int[] TARGET_IDS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter};
    private static final String[] TARGET_PACKAGES = {"com.facebook.katana", "com.whatsapp", "com.instagram.android",
            "com.google.android.apps.plus", "com.twitter.android"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_photo_layout);
        final String imagePath = getIntent().getStringExtra("image_uri");
        ImageLoader.getInstance().displayImage("file://" + imagePath, (ImageView) findViewById(R.id.crop_photo));
        for (int i = 0; i < TARGET_IDS.length; i++) {
            // A final local per iteration lets each click listener capture its own package name.
            final String packageName = TARGET_PACKAGES[i];
            View target = findViewById(TARGET_IDS[i]);
            target.setVisibility(AppUtils.isAppInstalled(this, packageName) ? View.VISIBLE : View.GONE);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareToApp(getActivity(), imagePath, getString(R.string.app_name), packageName);
                }
            });
        }
        findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareImage(getActivity(), imagePath, getString(R.string.app_name));
            }
        });
    }
}
