/*
 * Shows saved frame images full-screen one at a time, with previous/next navigation and actions to
 * delete, share or set the current image as wallpaper. onCreate reads the starting frame and
 * counts from the intent, posts a reload of the saved-frame list, binds the views and loads the
 * first image. currentIndex, totalCount, frameList and currentFrame are shared state: navigation
 * moves currentIndex and copies the matching list entry into currentFrame, and the actions all
 * work on currentFrame.filePath. Deleting reloads the list and then picks which neighbour to show,
 * or closes the screen when nothing is left. Navigation taps and end-of-list taps both count
 * toward interstitial ads.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.image.ImagePathResolver;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.FrameItem;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.zoom.ZoomHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseActivity {

    private String tag = getClass().getSimpleName();
    ImageLoader imageLoader;

    private ImageView imgShare, imgDownload, imgSetAsWallpaper;

    private FrameLayout frmShare, frmDownload, frmSetAsWallpaper;
    private ImageView imgPrevious, imgNext;
    private FrameLayout frmPrevious, frmNext;

    private ZoomHelper zoomHelper;
    private ImageView imgFullPhoto;

    private boolean imageLoaded = false;
    private FrameItem currentFrame;
    private ArrayList<FrameItem> frameList = new ArrayList<>();

    /**
     * currentIndex is the zero-based position in frameList; totalCount starts from the intent and
     * is replaced by the list size on each reload.
     */
    private int currentIndex = 0, totalCount = 0;

    /**
     * Created while the activity is constructed, so its posted runnables run on that thread only
     * after the current work, such as onCreate, has returned.
     */
    Handler handler = new Handler();



    private void updateNavigationForLastPage() {

        if (currentIndex == totalCount - 1) {
            setLastPageColor();
        }
        if (currentIndex == 0) {
            setFirstPageColor();
        }
    }


    private void setLastPageColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousEnabledColor() {
        Color.parseColor("#FFFFFF");
    }

    private void setFirstPageColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextEnabledColor() {
        Color.parseColor("#FFFFFF");

    }


    /**
     * Moves forward only while an item remains after the current one, e.g. with 5 frames indices 0
     * to 3 advance and index 4 stays put. Both branches update the ad counter and attempt an
     * interstitial, so taps at the end of the list still count.
     */
    private void showNextImage() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            setPreviousEnabledColor();
            setNextEnabledColor();
            loadCurrentFrame();
            updateAdCounter();
            showInterstitialAd();
        } else {

            setLastPageColor();
            updateAdCounter();
            showInterstitialAd();
        }
    }
    /**
     * Mirrors showNextImage: index 0 stays put, any higher index steps back by one and reloads. Ad
     * counting happens on every tap either way.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex--;
            setPreviousEnabledColor();
            setNextEnabledColor();
            loadCurrentFrame();
            updateAdCounter();
            showInterstitialAd();
        } else {
            setFirstPageColor();
            updateAdCounter();
            showInterstitialAd();
        }
    }

    /**
     * The size check keeps get() from running past the list, e.g. while frameList is still empty
     * before the posted reload has run. Any other failure is logged rather than thrown.
     */
    private void loadCurrentFrame() {
        try {
            if (frameList.size() > currentIndex) {

                currentFrame = frameList.get(currentIndex);
                loadImageIntoView();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Clears the view first so the previous image is not left on screen while the new one loads.
     * The listener shows progress and disables the action buttons at start; only a completed load
     * resets the zoom and enables them again, so after a failed or cancelled load they stay
     * disabled.
     */
    private void loadImageIntoView() {
        imgFullPhoto.setImageResource(android.R.color.transparent);
        imgFullPhoto.setImageBitmap(null);
        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), currentFrame), imgFullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgress(true);
                disableActionButtons();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    showProgress(false);
                    // The zoom state belongs to the previous bitmap, so it is reset and refreshed
                    // before the new image is used.
                    zoomHelper.resetZoom();
                    zoomHelper.refresh();
                    imageLoaded = true;
                    enableActionButtons();
                    updateNavigationForLastPage();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        });
    }

    /**
     * Delete, wallpaper and share are enabled and disabled together so none can act on a frame
     * whose image is still loading.
     */
    private void enableActionButtons() {
        frmDownload.setEnabled(true);
        frmSetAsWallpaper.setEnabled(true);
        frmShare.setEnabled(true);
    }

    private void disableActionButtons() {
        frmDownload.setEnabled(false);
        frmSetAsWallpaper.setEnabled(false);
        frmShare.setEnabled(false);
    }


    private AlertDialog shareDialog;

    /**
     * Can be called whether or not a dialog exists; the field is cleared afterwards so the next
     * showShareDialog starts from null.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Only a non-empty file path is handed on; a null or empty path shows the not-in-memory-card
     * message instead.
     */
    private void setAsWallpaper() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            scanAndSetAs(currentFrame.filePath);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Every action is blocked with a no-connection message when the network is unavailable, and
     * nothing happens while currentFrame is null. The view comparisons use identity, so only the
     * three frames bound in initViews are matched.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean networkError = false;
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                networkError = true;
                messageHelper.showMessage(getActivity(), AppConstants.NO_CONNECTION_MESSAGE);
            }
            if (!networkError && currentFrame != null) {
                if (v == frmDownload) {
                    if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
                        // The delete button deletes the frame's file, then reloadFrames(1)
                        // rebuilds the list and lets handlePageChange choose what to show next.
                        File deleteFile = new File(currentFrame.filePath);
                        AppUtils.deleteImageFile(getActivity(), deleteFile);
                        reloadFrames(1);
                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == frmSetAsWallpaper) {
                    setAsWallpaper();
                } else if (v == frmShare) {
                    shareFrame();
                }
            }
        }
    };


    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == frmNext) {
                showNextImage();
            } else if (v == frmPrevious) {
                showPreviousImage();
            }
        }
    };



    /**
     * start and total arrive as strings and are parsed with Integer.parseInt, so they must be
     * decimal integers. FrameCategory holds a FrameItem serialised as JSON, which Gson turns back
     * into currentFrame.
     */
    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("start")) {
                currentIndex = Integer.parseInt(bundle.getString("start"));
            }
            if (bundle.containsKey("total")) {
                totalCount = Integer.parseInt(bundle.getString("total"));
            }
            if (bundle.containsKey("FrameCategory")) {

                String frameCategory = bundle.getString("FrameCategory");
                DebugLog.log(tag, "FrameCategory Image Deatails::" + frameCategory);
                currentFrame = new FrameItem();

                currentFrame = new Gson().fromJson(frameCategory, FrameItem.class);
            }
        }
    }
    /**
     * Takes the shared ImageLoader instance; its configuration is not set here.
     */
    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Wires both navigation frames to navClickListener and the three action frames to
     * actionClickListener. The download slot shows the delete icon because that button deletes the
     * file.
     */
    private void initViews() {

        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        frmNext.setOnClickListener(navClickListener);
        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(navClickListener);

        imgShare = (ImageView) findViewById(R.id.imgShare);
        frmShare = (FrameLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(actionClickListener);

        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgDownload.setImageResource(R.drawable.ic_delete);
        frmDownload = (FrameLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(actionClickListener);

        imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(actionClickListener);

        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);

        // ZoomHelper wraps the full-photo view; loadImageIntoView resets and refreshes it after
        // each successful load.
        zoomHelper = new ZoomHelper(imgFullPhoto);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


        applyTheme();


        // A frame from the intent is shown directly; without one the frame at currentIndex is
        // looked up in frameList, which the reload posted in onCreate may not have filled yet.
        if (currentFrame != null) {
            loadImageIntoView();
        }else{
            loadCurrentFrame();
        }


    }

    /**
     * Runs after a deletion once totalCount holds the new size. Examples: deleting index 4 of 5
     * gives index 4 equal to total 4, so it steps back to 3; deleting the only frame gives 0 equal
     * to 0 and the screen closes; deleting index 2 of 5 steps back to 1.
     */
    private void handlePageChange() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getActivity().onBackPressed();
            } else {
                showPreviousImage();
            }
        } else {
            // At index 0 the next item has moved into the deleted one's place, so it is shown
            // there; in every other case it steps back one.
            if (currentIndex == 0) {
                loadCurrentFrame();
            } else {
                showPreviousImage();
            }
        }
    }

    /**
     * Builds a share dialog for one file, with a preview plus one button per target app and a
     * generic share button. Any previous dialog is dismissed first so only one is open at a time.
     */
    public void showShareDialog(final Activity activity, final String filePath) {

        try {
            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(layout);
            ImageView crop_photo = (ImageView) layout.findViewById(R.id.crop_photo);

            MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());

            imageLoader.displayImage("file://" + filePath, crop_photo);

            ImageView sharefacebook = (ImageView) layout.findViewById(R.id.share_facebook);
            // Each target button closes the dialog, shows progress and hands the file to
            // ShareUtils.shareToApp with that app's package name; the package-name check further
            // down decides whether the button is visible.
            sharefacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // do send to facebook here
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareToApp(getActivity(), filePath, getString(R.string.app_name), "com.facebook.katana");

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
            ImageView sharewhatsup = (ImageView) layout.findViewById(R.id.share_whatup);
            sharewhatsup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        // do send to whatup here
                        ShareUtils.shareToApp(getActivity(), filePath, getString(R.string.app_name), "com.whatsapp");

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });

            ImageView shareinstagram = (ImageView) layout.findViewById(R.id.share_instagram);
            shareinstagram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // do send to instagram here
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareToApp(getActivity(), filePath, getString(R.string.app_name), "com.instagram.android");

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });

            ImageView sharegplus = (ImageView) layout.findViewById(R.id.share_gplus);
            sharegplus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // do send to gplus here
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareToApp(getActivity(), filePath, getString(R.string.app_name), "com.google.android.apps.plus");

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });

            ImageView sharetwitter = (ImageView) layout.findViewById(R.id.share_twitter);
            sharetwitter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // do send to twitter here
                    try {
                        dismissShareDialog();
                        showProgress(true);
                        ShareUtils.shareToApp(getActivity(), filePath, getString(R.string.app_name), "com.twitter.android");

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });

            ImageView shareother = (ImageView) layout.findViewById(R.id.share_other);
            // The generic share button has no visibility check below, so it is offered even when
            // none of the named apps is installed.
            shareother.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // do send others here
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    showProgress(true);
                    ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name));
                }
            });

            // Buttons are hidden with GONE rather than INVISIBLE so the remaining ones close up in
            // the layout.
            if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
                sharefacebook.setVisibility(View.VISIBLE);
            } else {
                sharefacebook.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                sharewhatsup.setVisibility(View.VISIBLE);
            } else {
                sharewhatsup.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                shareinstagram.setVisibility(View.VISIBLE);
            } else {
                shareinstagram.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivity(), "com.google.android.apps.plus")) {
                sharegplus.setVisibility(View.VISIBLE);
            } else {
                sharegplus.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getActivity(), "com.twitter.android")) {
                sharetwitter.setVisibility(View.VISIBLE);
            } else {
                sharetwitter.setVisibility(View.GONE);
            }

            // The dialog's buttons exist only after show(), which is why they are fetched and
            // tinted after this call.
            shareDialog = builder.create();
            shareDialog.show();

            // Reads the theme colour from preferences with a default; an unparsable stored value
            // makes parseColor throw, and the outer catch logs it.
            final int color = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242"));
            Button btnNegative = shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button btnPositive = shareDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnNegative.setTextColor(color);
            btnPositive.setTextColor(color);

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Does nothing unless the path names an existing regular file. The media scanner registers the
     * file and returns a content Uri, which is then offered to a Set-as chooser through
     * ACTION_ATTACH_DATA.
     */
    public void scanAndSetAs(String intentData) {
        try {

            File file = new File(intentData);

            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                try {
                                    // The scan callback is not guaranteed to run on the UI thread,
                                    // so view updates and activity starts are moved onto it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            showProgress(false);
                                            DebugLog.log(tag, "picUri : " + String.valueOf(uri));
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                DebugLog.logException(e);
                                                // If no chooser can be started for
                                                // ACTION_ATTACH_DATA, the image is opened with a
                                                // plain ACTION_VIEW instead; a failure there is only
                                                // logged.
                                                try {
                                                    Intent action_view = new Intent();
                                                    action_view.setAction(Intent.ACTION_VIEW);
                                                    action_view.setDataAndType(uri, "image/*");
                                                    startActivity(action_view);
                                                } catch (Exception e1) {
                                                    DebugLog.logException(e1);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                    showProgress(false);
                                    messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));

                                }
                            }
                        });
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            showProgress(false);
            messageHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }


    /**
     * Posts the reload so it runs after the caller returns. The list is emptied first and refilled
     * from saved frames only when the network is available, so offline the count becomes 0. Action
     * 1 follows up with handlePageChange; action 0, used at creation, just refreshes the list and
     * count.
     */
    public void reloadFrames(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameList.clear();
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    frameList.addAll(AppUtils.getSavedFrames());
                }

                // totalCount is taken from the reloaded list, replacing the value read from the
                // intent.
                totalCount = frameList.size();

                if (action == 1) {
                    handlePageChange();
                }
            }
        });
    }


    public void applyTheme() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Same path rule as setAsWallpaper: only a non-empty filePath opens the share dialog.
     */
    public void shareFrame() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            showShareDialog(getActivity(), currentFrame.filePath);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Clears any progress indicator left on when control comes back here with an activity
        // result.
        showProgress(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // The intent extras must be read before initViews, which decides from currentFrame whether
        // to load directly or from the list.
        readIntentExtras();
        initImageLoader();
        reloadFrames(0);
        initViews();
        // Banner and interstitial ads are loaded only when the app's ad setting allows them.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Ads are stopped before super.onDestroy; a failure there is logged so the activity
            // still finishes destroying.
            stopAds(true);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        super.onDestroy();
    }

}
