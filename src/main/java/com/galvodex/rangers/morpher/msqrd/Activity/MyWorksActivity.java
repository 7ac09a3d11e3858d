/*
 * Shows the user's saved works as pages of nine thumbnails and opens a full viewer when one is
 * tapped. loadFrames posts a task that refills the shared frames list from AppUtils.getSavedFrames
 * (only when storage permission is held), passes a direction code to changePage, then updates the
 * empty-state text. changePage is the only place pageIndex changes; it clears the grid, moves the
 * page, and calls showPage, which binds up to nine FrameItems to the thumbnail views through
 * ImageLoader. A tap opens ImageViewsActivity with request code 555, and onActivityResult reloads
 * with code 2 so the current page is kept unless it has become empty. frames, pageIndex, pageSize
 * and totalCount are shared by all of these steps.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.data.StickerFrameStore;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.image.ImagePathResolver;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.FrameItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/** 作品页面：分页展示已保存的作品 */
public class MyWorksActivity extends BaseActivity {
    /**
     * Ninth grid slot. Together with thumbnail1 to thumbnail8 below, slot k shows
     * frames[pageIndex*pageSize + (k-1)], so thumbnail9 holds the last item of a full page.
     */
    private ImageView thumbnail9;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    /**
     * loadingBar1 to loadingBar9 pair one-to-one with thumbnail1 to thumbnail9 by number.
     * initViews starts each one GONE, and the matching setLoadingBarNVisible helper shows or hides
     * it while that slot's image loads.
     */
    private ProgressBar loadingBar1;
    private ProgressBar loadingBar2;
    private ProgressBar loadingBar3;
    private ProgressBar loadingBar4;
    private ProgressBar loadingBar5;
    private ProgressBar loadingBar6;
    private ProgressBar loadingBar7;
    private ProgressBar loadingBar8;
    private ProgressBar loadingBar9;
    private TextView pageText;
    private TextView emptyText;
    /**
     * Set in initImageLoader from ImageLoader.getInstance(). onCreate calls that before initViews,
     * so the field is set before the posted load reaches showPage.
     */
    ImageLoader imageLoader;

    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;



    private String logTag = this.getClass().getSimpleName();
    private StickerFrameStore stickerFrameStore = new StickerFrameStore();
    /**在主线程中做异步操作，含义是可以在主线程中访问控件**/
    private Handler handler          = new Handler();
    /**当前加载的作品列表*/
    private ArrayList<FrameItem> frames = new ArrayList<>();
    /**缩略图点击事件**/
    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Storage permission gates the viewer. Without it the tap only triggers a permission
            // request and opens nothing. Once permission is granted, onRequestPermissionsResult
            // reloads the grid from the first page.
            boolean needStoragePermission = false;
            /**判断是否已获得权限**/
            boolean hasStorageAccess = hasStoragePermission();
            if(!hasStorageAccess){
                needStoragePermission = true;
                /**向用户申请访问的权限**/
                askForPermissions(AppConstants.STORAGE_PERMISSIONS);
            }
            if(!needStoragePermission){
                /**取出缩略图对应的作品**/
                FrameItem frame = (FrameItem)v.getTag();
                // The tag is the FrameItem that showPage attached to this slot. clearThumbnails
                // resets it to null, so a tap on an empty slot of a short last page only logs.
                if(frame!=null){
                    // The absolute list index is the page's first index plus the slot offset.
                    // Example: on pageIndex 2 with pageSize 9, start is 18, and tapping thumbnail4
                    // adds 3, giving 21.
                    int start = pageIndex*pageSize;
                    int lastClickedIndex = start;
                    /**哪个控件**/
                    if (v == thumbnail1) {
                    }
                    else if (v == thumbnail2) {
                        lastClickedIndex++;
                    }
                    else if (v == thumbnail3) {
                        lastClickedIndex = lastClickedIndex+2;
                    }
                    else if (v == thumbnail4) {
                        lastClickedIndex = lastClickedIndex+3;
                    }
                    else if (v == thumbnail5) {
                        lastClickedIndex = lastClickedIndex+4;
                    }
                    else if (v == thumbnail6) {
                        lastClickedIndex = lastClickedIndex+5;
                    }
                    else if (v == thumbnail7) {
                        lastClickedIndex = lastClickedIndex+6;
                    }
                    else if (v == thumbnail8) {
                        lastClickedIndex = lastClickedIndex+7;
                    }
                    else if (v == thumbnail9) {
                        lastClickedIndex = lastClickedIndex+8;
                    }
                    /**打开查看器**/
                    openImageViewer(frame,lastClickedIndex);

                }else{
                    DebugLog.log(logTag,"No photo");
                }
            }
        }
    };

    /**内部类 下一页/上一页 点击事件*/
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalCount stays 0 until showPage has seen a non-empty list. Until then both buttons
            // only log, with no page change and no ad call.
            if(totalCount!=0){
                if(v == nextButton) {//& is last page then no action
                    DebugLog.log(logTag,"page number:"+(totalCount/pageSize));
                    // Last-page test by integer division. With 20 works, 20/9 = 2, so pages 0 to 2
                    // exist and page 2 holds items 18 and 19. Pressing next there does not move
                    // the page, but the ad counter and interstitial calls still run.
                    if(pageIndex == (totalCount/pageSize)){
                        applyDarkGreyColor();
                        updateAdCounter();
                        showInterstitialAd();
                    }else{
                        int start = (pageIndex+1)*pageSize;
                        // Catches an exact multiple of pageSize, where the division above names a
                        // page that does not exist. With 18 works, 18/9 = 2 but only pages 0 and 1
                        // exist. On page 1, start becomes 18, which equals the list size, so the
                        // page does not move.
                        if(frames.size()==start){
                            applyDarkGreyColor();
                            updateAdCounter();
                            showInterstitialAd();
                        }else{
                            applyGreyColor();
                            resetGreyColor();
                            // changePage(1) clears the grid, increments pageIndex and redraws. The
                            // ad calls follow on every press, whether the page moved or not.
                            changePage(1);
                            updateAdCounter();
                            showInterstitialAd();
                        }
                    }
                } else if(v == previousButton) {
                    // Already on the first page, so nothing moves. Only the ad counter and
                    // interstitial calls run.
                    if(pageIndex == 0){
                        resetDarkGreyColor();
                        updateAdCounter();
                        showInterstitialAd();
                    }else{
                        applyGreyColor();
                        resetGreyColor();
                        // changePage(-1) decrements pageIndex and redraws. This branch is also
                        // reached through performClick from changePage(2) when the current page
                        // has become empty.
                        changePage(-1);
                        updateAdCounter();
                        showInterstitialAd();
                    }
                }
            }else{
                DebugLog.log(logTag,"total page is "+totalCount);
            }
        }
    };
    /**
     * Number of items per page. It must match the nine thumbnail and loading-bar pairs, because
     * showPage, the click offset chain and the last-page test all assume nine slots.
     */
    private int pageSize = 9;
    /**
     * Zero-based page number. It is changed only inside changePage and is shown to the user as
     * pageIndex+1.
     */
    private int pageIndex = 0;
    /**
     * Size of frames as last seen by showPage. It is assigned only when the list is non-empty, so
     * it keeps its previous value after the list empties. It is also passed to the viewer as the
     * "total" extra.
     */
    private int totalCount = 0;

    private void applyDarkGreyColor() {
        Color.parseColor("#4D4D4D");
    }

    private void applyGreyColor() {
        Color.parseColor("#424242");
    }

    private void resetDarkGreyColor() {
       Color.parseColor("#4D4D4D");
    }

    private void resetGreyColor() {
       Color.parseColor("#424242");
    }

    /**
     * Draws the page at pageIndex. When frames is empty it returns without touching the views, so
     * the grid stays as clearThumbnails left it.
     */
    private void showPage() {
        int size = frames.size();
        if(size>0){
            // Refreshes totalCount on every draw so that the navigation checks and the viewer
            // extras use the current list size.
            totalCount = size;
            DebugLog.log(logTag,"total images :"+totalCount);
            // pageIndex is zero-based, so the label shows pageIndex+1. Example: pageIndex 0 shows
            // "1".
            pageText.setText(""+(pageIndex+1));
            pageText.setVisibility(View.VISIBLE);
            // Index of the first item on this page. Example: pageIndex 1 gives start 9, so slots 1
            // to 9 cover items 9 to 17.
            int start = pageIndex*pageSize;
            updateNavigationColors();
            // Each slot is filled only if the list reaches its index. On a short last page, the
            // slots past the end keep the transparent placeholder and null tag set by
            // clearThumbnails.
            if(frames.size()>start){
                thumbnail1.setTag(frames.get(start));
                // The listener shows loadingBar1 while the image loads and hides it on complete,
                // fail or cancel, so the bar never stays visible after a finished request. The
                // other eight slots repeat this pattern with their own bar and index offset.
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start)), thumbnail1, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar1Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar1Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar1Visible(false);
                        // On failure the same URI is requested once more without a listener, so
                        // the retry shows no progress bar and does not retry again. The URI is
                        // resolved again from frames at callback time.
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start)), thumbnail1);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar1Visible(false);
                    }
                });
            }
            // The second slot uses the item at start+1. The guard needs size > start+1, so a page
            // with one remaining item leaves this slot blank.
            if(frames.size()>start+1){
                thumbnail2.setTag(frames.get(start+1));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+1)), thumbnail2, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar2Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar2Visible(false);

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar2Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+1)), thumbnail2);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                        setLoadingBar2Visible(false);
                    }
                });
            }
            if(frames.size()>start+2){
                thumbnail3.setTag(frames.get(start+2));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+2)), thumbnail3, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar3Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar3Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar3Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+2)), thumbnail3);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar3Visible(false);
                    }
                });
            }
            if(frames.size()>start+3){
                thumbnail4.setTag(frames.get(start+3));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+3)), thumbnail4, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar4Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar4Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar4Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+3)), thumbnail4);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar4Visible(false);
                    }
                });
            }
            if(frames.size()>start+4){
                thumbnail5.setTag(frames.get(start+4));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+4)), thumbnail5, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar5Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar5Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar5Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+4)), thumbnail5);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar5Visible(false);
                    }
                });
            }
            if(frames.size()>start+5){
                thumbnail6.setTag(frames.get(start+5));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+5)), thumbnail6, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar6Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar6Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar6Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+5)), thumbnail6);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar6Visible(false);
                    }
                });
            }
            if(frames.size()>start+6){
                thumbnail7.setTag(frames.get(start+6));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+6)), thumbnail7, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar7Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar7Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar7Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+6)), thumbnail7);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar7Visible(false);
                    }
                });
            }
            if(frames.size()>start+7){
                thumbnail8.setTag(frames.get(start+7));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+7)), thumbnail8, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar8Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar8Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar8Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+7)), thumbnail8);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar8Visible(false);
                    }
                });
            }
            // The ninth slot, start+8, is filled only on a full page. Example: with 20 works on
            // page 2, start is 18, and 20 > 26 fails.
            if(frames.size()>start+8){
                thumbnail9.setTag(frames.get(start+8));
                imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+8)), thumbnail9, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar9Visible(true);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoadingBar9Visible(false);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar9Visible(false);
                        imageLoader.displayImage(ImagePathResolver.getImageUri(getActivity(), frames.get(start+8)), thumbnail9);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar9Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Resets all nine slots before a page change or on destroy. changePage calls it first, so no
     * image or tag from the previous page survives into slots that the new page leaves empty.
     */
    private void clearThumbnails() {
        try{
            if(thumbnail1!=null){
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                // Puts the transparent drawable in place of the old image, so the slot looks empty
                // until showPage loads a new one.
                thumbnail1.setImageResource(R.drawable.transperent_full);
                // Clearing the tag makes a tap on this slot log "No photo" instead of opening a
                // FrameItem from the previous page.
                thumbnail1.setTag(null);
                // Cancels any load still pending for this view, so a late result for the old page
                // cannot paint over the slot after it is reused.
                imageLoader.cancelDisplayTask(thumbnail1);
            }
            if(thumbnail2!=null){
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.transperent_full);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
            }
            if(thumbnail3!=null){
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.transperent_full);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
            }
            if(thumbnail4!=null){
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.transperent_full);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
            }
            if(thumbnail5!=null){
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.transperent_full);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
            }
            if(thumbnail6!=null){
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.transperent_full);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
            }
            if(thumbnail7!=null){
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.transperent_full);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
            }
            if(thumbnail8!=null){
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.transperent_full);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
            }
            if(thumbnail9!=null){
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.transperent_full);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
            }
            // Hides every progress bar, because cancelled loads may not report back to hide their
            // own bar.
            if(loadingBar1!=null){
                setLoadingBar1Visible(false);
            }
            if(loadingBar2!=null){
                setLoadingBar2Visible(false);
            }
            if(loadingBar3!=null){
                setLoadingBar3Visible(false);
            }
            if(loadingBar4!=null){
                setLoadingBar4Visible(false);
            }
            if(loadingBar5!=null){
                setLoadingBar5Visible(false);
            }
            if(loadingBar6!=null){
                setLoadingBar6Visible(false);
            }
            if(loadingBar7!=null){
                setLoadingBar7Visible(false);
            }
            if(loadingBar8!=null){
                setLoadingBar8Visible(false);
            }
            if(loadingBar9!=null){
                setLoadingBar9Visible(false);
            }
        } catch (Exception e) {
            // Any exception stops the remaining resets at that point and is only logged. It never
            // reaches the caller, so changePage still goes on to showPage.
            DebugLog.logException(e);
        }
    }

    /**
     * Serialises the tapped FrameItem to JSON with Gson and starts the viewer for a result. Both
     * the position and the total are sent as strings, so the receiver must parse them back to
     * numbers.
     */
    private void openImageViewer(FrameItem frameInfo, int position) {
        try{
            Gson gson = new Gson();
            String frameJson = gson.toJson(frameInfo);
            DebugLog.log(logTag,"FrameCategory::"+frameJson);
            Intent viewerIntent = new Intent(this, ImageViewsActivity.class);
            viewerIntent.putExtra("start", "" + position);
            viewerIntent.putExtra("total", ""+totalCount);
            viewerIntent.putExtra("FrameCategory", frameJson);
            // Request code 555 is the value onActivityResult checks before reloading the list. The
            // two must stay equal.
            startActivityForResult(viewerIntent, 555);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Takes the shared ImageLoader instance. If that fails, the exception is only logged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Binds every view and sets the listeners. All bars must be assigned before applyThemeColor,
     * because that method reads each bar's indeterminate drawable.
     */
    private void initViews() {
        emptyText = (TextView) findViewById(R.id.imgNoMedia);
        emptyText.setBackgroundResource(R.drawable.bg_white);
        emptyText.setText(R.string.no_download);
        emptyText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(thumbClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbClickListener);

        loadingBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        loadingBar1.setVisibility(View.GONE);
        loadingBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        loadingBar2.setVisibility(View.GONE);
        loadingBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        loadingBar3.setVisibility(View.GONE);
        loadingBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        loadingBar4.setVisibility(View.GONE);
        loadingBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        loadingBar5.setVisibility(View.GONE);
        loadingBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        loadingBar6.setVisibility(View.GONE);
        loadingBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        loadingBar7.setVisibility(View.GONE);
        loadingBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        loadingBar8.setVisibility(View.GONE);
        loadingBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        loadingBar9.setVisibility(View.GONE);
        applyThemeColor();
        // Direction -2 matches none of the codes in changePage, so pageIndex stays at its initial
        // 0 and the first page is simply drawn. The load is posted, so it runs after onCreate
        // returns.
        loadFrames(-2);
    }

    /**更新空状态*/
    private void updateEmptyState() {
        // Shows the empty-state text only when the list is empty, for example after a reload
        // without permission or after every work was removed in the viewer. The visibility is
        // changed only when it differs from the wanted state.
        if(frames!=null&& frames.isEmpty()){
            if(emptyText.getVisibility() == View.GONE) {
                emptyText.setVisibility(View.VISIBLE);
            }
            resetDarkGreyColor();
            applyDarkGreyColor();
        }else{
            if(emptyText.getVisibility() ==View.VISIBLE){
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    private void updateNavigationColors() {
        // Uses the same integer-division last-page test as the next button. Example: with 9 works,
        // 9/9 = 1, so page 0 does not count as the last page by this test.
        if(pageIndex==(totalCount/pageSize)){
            applyDarkGreyColor();
        }
        if(pageIndex==0){
            resetDarkGreyColor();
        }
    }

    /**
     * 在主线程中加载作品列表**/
    public void loadFrames(final int direction){
        // Posting through the field's Handler runs the reload on the main thread after the current
        // message. This lets callbacks such as onActivityResult trigger it and still touch views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                /**清空数据*/
                frames.clear();
                // Without storage permission, frames stays empty and changePage is skipped, so
                // updateEmptyState shows the empty text.
                boolean isReadSDGranted = hasStoragePermission();
                if(isReadSDGranted){
                    // Replaces the whole list, because it was cleared just above. Entries removed
                    // elsewhere therefore disappear and new ones appear in the order
                    // getSavedFrames returns.
                    frames.addAll(AppUtils.getSavedFrames());
                    // The direction code decides where the page lands. 0 resets to the first page,
                    // 2 keeps the current page unless it is now empty, and -2 keeps pageIndex
                    // unchanged.
                    changePage(direction);
                }
                /**更新空状态*/
                updateEmptyState();
            }
        });
    }

    /**
     * 翻页并展示数据*/
    public void changePage(int moveTo) {
        // Codes: 1 increments pageIndex, -1 decrements it, 0 resets it to 0, and 2 checks whether
        // the current page still has items. Any other value leaves pageIndex unchanged, and every
        // path ends in showPage.
        try {
            /**清空缩略图*/
            clearThumbnails();
            // The callers check range before sending 1 or -1: the navigation listener does not
            // pass them past the first or last page.
            if(moveTo==1) {//next
                pageIndex++;
            }
            else if(moveTo==-1){//previous
                pageIndex--;
            }
            else if(moveTo==0){// reset page
                pageIndex = 0;
            }
            else if(moveTo==2){// back from viewer: go back a page if this one is now empty
                // Example: with 10 works on pageIndex 1 (start 9), deleting one in the viewer
                // leaves 9. Since 9 > 9 fails, the previous button is clicked to drop back to page
                // 0.
                if(frames.size()>0){
                    int start = pageIndex*pageSize;
                    DebugLog.log(logTag,"frameData.size():"+frames.size());
                    DebugLog.log(logTag,"start:"+start);
                    if(frames.size()>start){
                        DebugLog.log(logTag,"No Need previous click");
                    }else{
                        DebugLog.log(logTag,"Need previous click");
                        // performClick runs navClickListener synchronously. That listener calls
                        // changePage(-1), which redraws page 0 before this call reaches showPage
                        // and draws the same page again.
                        previousButton.performClick();
                    }
                }
            }
            // Draws whatever page pageIndex now points to. With an empty list it does nothing,
            // leaving the cleared grid.
            showPage();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Shows or hides the first slot's bar. It is called from showPage's load callbacks and from
     * clearThumbnails. The helpers for bars 2 to 9 below follow the same pattern.
     */
    public void setLoadingBar1Visible(boolean visible){
        if(visible){
            loadingBar1.setVisibility(View.VISIBLE);
        }else{
            loadingBar1.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar2Visible(boolean visible){
        if(visible){
            loadingBar2.setVisibility(View.VISIBLE);
        }else{
            loadingBar2.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar3Visible(boolean visible){
        if(visible){
            loadingBar3.setVisibility(View.VISIBLE);
        }else{
            loadingBar3.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar4Visible(boolean visible){
        if(visible){
            loadingBar4.setVisibility(View.VISIBLE);
        }else{
            loadingBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints all nine progress bars with the colour stored under "APP_COLOR_THEME", falling back to
     * the default string when none is stored. It runs once from initViews.
     */
    public void applyThemeColor(){
        try{
            String defaultColor = "#424242";
            Color.parseColor(defaultColor);
            defaultColor = AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", defaultColor);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // catch below then logs the error and the bars keep their default tint.
            int finalColor = Color.parseColor(defaultColor);
            // MULTIPLY combines the stored colour with the drawable's own pixels. Bars after any
            // one that throws are left untinted.
            loadingBar1.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar2.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar3.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar4.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar5.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar6.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar7.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar8.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
            loadingBar9.getIndeterminateDrawable().setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){
            DebugLog.logException(e);
        }
    }

    public void setLoadingBar5Visible(boolean visible){
        if(visible){
            loadingBar5.setVisibility(View.VISIBLE);
        }else{
            loadingBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches images in three separate passes: bitmap, resource id, and drawable. Each pass has
     * its own try, so a failure in one still lets the next run. It is called from onDestroy after
     * clearThumbnails.
     */
    public void clearThumbnailImages() {
        try{
            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
            thumbnail9.setImageBitmap(null);
        }catch (Exception e){DebugLog.logException(e);}
        try{
            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
            thumbnail9.setImageResource(0);
        }catch (Exception e){DebugLog.logException(e);}
        try{
            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
            thumbnail9.setImageDrawable(null);
        }catch (Exception e){DebugLog.logException(e);}
    }

    public void setLoadingBar6Visible(boolean visible){
        if(visible){
            loadingBar6.setVisibility(View.VISIBLE);
        }else{
            loadingBar6.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar7Visible(boolean visible){
        if(visible){
            loadingBar7.setVisibility(View.VISIBLE);
        }else{
            loadingBar7.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar8Visible(boolean visible){
        if(visible){
            loadingBar8.setVisibility(View.VISIBLE);
        }else{
            loadingBar8.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar9Visible(boolean visible){
        if(visible){
            loadingBar9.setVisibility(View.VISIBLE);
        }else{
            loadingBar9.setVisibility(View.GONE);
        }
    }

    /** 从查看器返回后重新加载列表 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child flag is reset for every request code, not only the viewer's.
        setChildActivityOpen(false);
        // Only the viewer's code 555 triggers a reload. Code 2 keeps the user on the same page
        // unless removals in the viewer have emptied it.
        if(requestCode==555){
            try{
                loadFrames(2);
            }catch (Exception e){
                DebugLog.logException(e);
            }
        }
    }

    /** 获得存储权限后加载第一页作品 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code, but reloads only when storage permission is now held. Code 0
        // then shows the first page.
        if(hasStoragePermission()){
            loadFrames(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id
        // from it.
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        // The banner and interstitial are loaded only when AppUtils reports that ads are enabled.
        boolean showAds = AppUtils.isAdEnabled(getActivity());
        if(showAds){
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        // Ads are stopped and the thumbnails cleared before super.onDestroy, while the views and
        // the loader are still reachable.
        stopAds(true);
        clearThumbnails();
        clearThumbnailImages();
        super.onDestroy();
    }

}
