/*
 * An Android photo editor screen that takes an image path from the launching intent's "image_uri"
 * extra and shows it in backgroundImage. Sticker and text images come back from other activities
 * and sit as StickerViews in canvasLayout. Lookup filters run through GPUImage. Colour adjustments
 * are live view colour filters until they are captured into the image. A brush overlay can be
 * painted on. Saving renders mainFrame to a file and passes the path to SharePhoto. One click
 * listener dispatches every button by view identity. The shared state is originalBitmap as the
 * base for filters, the edited flag that decides whether leaving asks to save, and a single
 * selected sticker. onCreate must set imagePath and the image loader before initViews, because
 * initViews ends by loading the image.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.Brusheffect.BrushEffectHelper;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.UriPathUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.view.StickerView;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener.StickerTouchListener;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener.BrushTouchListener;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.filter.ColorFilters;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.UpdateResponse;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.galvodex.rangers.morpher.msqrd.adapter.BrushThumbAdapter;
import com.galvodex.rangers.morpher.msqrd.adapter.FilterAdapter;
import com.galvodex.rangers.morpher.msqrd.model.Setting;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Relies on BaseActivity for getActivity, showProgress, the ad helpers and the service check; each
 * button tap goes through isServiceAvailable before anything else happens.
 */
public class MagicActivity extends BaseActivity {

    private String logTag = getClass().getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();

    private String imagePath;
    /**
     * True means backgroundImage has no touch listener; the lock button flips this and attaches or
     * detaches the brush touch listener to match.
     */
    boolean locked = true;

    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasLayout;
    LinearLayout bottomMenu;

    private LinearLayout brushLayout;
    private OverlayBrushView brushOverlay;
    private LinearLayout brushUndoLayout;
    private LinearLayout brushDeleteLayout;
    private LinearLayout brushDoneLayout;
    private LinearLayout adjLayout;
    private LinearLayout brushEffectsHorizontal;
    private RecyclerView brushEffectsRecycler;
    /**
     * Set to true right after loadFilterThumbs starts rather than when it finishes, so a second
     * tap on the effect button while the task runs does not build another adapter.
     */
    private boolean filtersLoaded = false;
    private LinearLayout effectsLayout;

    /**
     * Created once in onCreate and reused by every LookupFilterTask; each run swaps a new lookup
     * bitmap into the same filter object.
     */
    private GPUImage gpuImage;
    private GPUImageLookupFilter gpuFilter;

    HorizontalScrollView horizontalScrollView;
    /**
     * Whichever indicator is VISIBLE selects the active adjustment. The seek listener,
     * resetAdjustSeekBar, cancel and save-effect all test them in the order brightness, contrast,
     * saturation, exposure, hue, temp. hideAllIndicators runs before one is shown, so after a tool
     * tap exactly one is visible.
     */
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    LinearLayout brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout, adjustSeekbarLayout, colorBottomView;
    ImageView brightnessButton;
    ImageView contrastButton;
    ImageView saturationButton;
    ImageView exposureButton;
    ImageView hueButton;
    ImageView tempButton;
    ImageView cancelButton;
    ImageView saveEffectButton;

    ImageView backButton;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;

    /**
     * The one sticker in edit mode; null until the first sticker is added, after which
     * addStickerFromBitmap and onEdit move the edit state between stickers.
     */
    private StickerView selectedSticker;

    /**
     * Result of the last lookup filter, or the same object as originalBitmap after showImage or
     * filter index 0.
     */
    private Bitmap currentBitmap;
    /**
     * Base image set only by showImage. Filters always start from this bitmap, so choosing filter
     * 3 after filter 2 replaces it rather than stacking on it.
     */
    private Bitmap originalBitmap;

    /**
     * Set only by an image-picker result. The image passed in the launching intent does not set
     * it, so cropping before any pick shows the not-in-memory message.
     */
    File selectedFile;
    ImageLoader imageLoader;
    UpdateReceiver updateReceiver;

    private AlertDialog saveDialog;
    ImageView cropButton, addPhotoButton, emojiButton, textButton, effectButton, emojiRemoveButton, saveButton, lockButton, adjustButton, magicBrushButton;


    /**
     * Stores the Universal Image Loader singleton. This must run before initViews, because
     * loadImage reads this loader's memory and disk caches.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Looks up every view, attaches the shared click and seek listeners, and gives both thumbnail
     * recyclers horizontal layout managers. The recyclers get adapters only later, when the effect
     * or brush panel is first opened.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(buttonClickListener);

        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(buttonClickListener);

        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(buttonClickListener);

        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(buttonClickListener);

        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(buttonClickListener);

        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(buttonClickListener);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(buttonClickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(buttonClickListener);

        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(buttonClickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(buttonClickListener);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessButton = (ImageView) findViewById(R.id.img_brightness);
        contrastButton = (ImageView) findViewById(R.id.img_contrast);
        saturationButton = (ImageView) findViewById(R.id.img_saturation);
        exposureButton = (ImageView) findViewById(R.id.img_exposure);
        hueButton = (ImageView) findViewById(R.id.img_hue);
        tempButton = (ImageView) findViewById(R.id.img_temp);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(buttonClickListener);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(buttonClickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(adjustChangeListener);
        tempSeekBar.setOnColorChangeListener(tempChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);
        brightnessLayout.setOnClickListener(buttonClickListener);
        contrastLayout.setOnClickListener(buttonClickListener);
        saturationLayout.setOnClickListener(buttonClickListener);
        exposureLayout.setOnClickListener(buttonClickListener);
        hueLayout.setOnClickListener(buttonClickListener);
        tempLayout.setOnClickListener(buttonClickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);
        adjustSeekbarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        colorBottomView = (LinearLayout) findViewById(R.id.bottom_view_color);

        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);

        // Kept for brush-thumb clicks, which ask it for the brush map of the tapped position.
        brushEffectHelper = BrushEffectHelper.getInstance(getActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(buttonClickListener);
        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(buttonClickListener);
        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(buttonClickListener);
        brushEffectsHorizontal = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager brushEffectsLayoutManager = new LinearLayoutManager(this);
        brushEffectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsRecycler.setLayoutManager(brushEffectsLayoutManager);
        brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

        effectsLayout = (LinearLayout) findViewById(R.id.effects_hor);
        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);


        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecycler.setLayoutManager(effectsLayoutManager);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());


        // Loads the starting image scaled to the screen width minus the image margins, through
        // computeFitScale and scaleBitmap.
        loadImage(imagePath, true);
    }


    private BrushEffectHelper brushEffectHelper;

    /**
     * Fills brushThumbPaths on a background thread, then builds the adapter on the UI thread.
     * Clearing the list first keeps it at ten entries if this is ever called again. A tap on a
     * thumb installs that brush on the overlay and enables drawing.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    brushThumbPaths.clear();
                    brushThumbPaths.add("assets://brushthumb/b1.png");
                    brushThumbPaths.add("assets://brushthumb/b2.png");
                    brushThumbPaths.add("assets://brushthumb/b3.png");
                    brushThumbPaths.add("assets://brushthumb/b4.png");
                    brushThumbPaths.add("assets://brushthumb/b5.png");
                    brushThumbPaths.add("assets://brushthumb/b6.png");
                    brushThumbPaths.add("assets://brushthumb/b7.png");
                    brushThumbPaths.add("assets://brushthumb/b8.png");
                    brushThumbPaths.add("assets://brushthumb/b9.png");
                    brushThumbPaths.add("assets://brushthumb/b10.png");
                } catch (Exception e) {
                    try {
                        DebugLog.logException(e);
                    } catch (Exception e2) {
                        DebugLog.logException(e2);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BrushThumbAdapter brushThumbAdapter = new BrushThumbAdapter(MagicActivity.this, brushThumbPaths, imageLoader);
                brushEffectsRecycler.setAdapter(brushThumbAdapter);
                brushThumbAdapter.setOnItemClickListener(new BrushThumbAdapter.BrushThumbClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {

                        // The Handler is created inside a UI-thread click callback, so the
                        // runnable runs on the main thread 500 ms after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                brushOverlay.setBrushResFoundMap(brushEffectHelper.getBrushMap(position));
                                // The flag is static and so is shared by every OverlayBrushView.
                                // The brush Done button sets it back to true, which means drawing
                                // resumes only after a thumb is picked again.
                                OverlayBrushView.brushDisabled = false;
                            }
                        }, 500);

                    }
                });
                // Pairs with the showProgress(true) in onPreExecute; both run on the UI thread.
                showProgress(false);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }
        }.execute();

    }

    private RecyclerView effectsRecycler;


    /**
     * Each tap hides the keyboard and updates the ad counter first. If the service is unavailable
     * it only shows the alert and stops. Otherwise it drops sticker edit mode and compares v
     * against each known view in turn; an unmatched view does nothing further.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            hideKeyboard();
            updateAdCounter();

            if (!isServiceAvailable()) {
                showServiceAlert(AppConstants.KEY_SERVICE_MESSAGE);
            } else {

                clearEditSelection();

                if (v == cropButton) {
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        // Effects panel is faded out before leaving so it is not left open over
                        // the image on return.
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Crop works on selectedFile, the last picked file, not on the image
                        // currently displayed.
                        cropSelectedImage();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                } else if (v == addPhotoButton) {

                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        pickImage();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                } else if (v == emojiButton) {
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Ads are paused before opening the sticker screen; onActivityResult
                        // reloads the banner for request 333 whatever the result.
                        stopAds(false);
                        Intent intent = new Intent(getActivity(), StickerActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            startActivityForResultWithAd(getActivity(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                } else if (v == textButton) {
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        stopAds(false);
                        Intent intent = new Intent(getActivity(), TextActivity.class);
                        if (AppUtils.isAdEnabled(getActivity())) {
                            startActivityForResultWithAd(getActivity(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                } else if (v == effectButton) {
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        // Filter thumbnails are built on the first open only; later taps just
                        // toggle the panel.
                        if (!filtersLoaded) {
                            loadFilterThumbs();
                            filtersLoaded = true;
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    try {
                        // hideView and showView change visibility only when their 100 ms fade
                        // ends, so this check sees the state from before any fade still in
                        // progress.
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        } else {
                            showView(effectsLayout);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                } else if (v == emojiRemoveButton) {

                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Removes every child of canvasLayout and empties stickerViews. It then
                        // restores the base bitmap, which also drops any lookup filter and any
                        // adjustment captured with save-effect. showImage sets edited to true
                        // again.
                        canvasLayout.removeAllViews();
                        stickerViews.clear();

                        if (originalBitmap != null) {
                            showImage(originalBitmap);
                        } else {
                            // Fallback when no bitmap has been shown yet: reload from imagePath at
                            // its natural size.
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                } else if (v == saveButton) {
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }

                        // Share after save but do not finish here; shareImage finishes the
                        // activity itself after starting SharePhoto.
                        new SaveImageTask(true, false).execute(mainFrame);

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                } else if (v == lockButton) {
                    // Unlocking wraps brushTouchListener in a StickerTouchListener on the
                    // background, so a touch-down there marks the image edited and deselects
                    // stickers.
                    if (locked == true) {
                        locked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new StickerTouchListener(brushTouchListener));

                    } else {
                        locked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == adjustButton) {
                    toggleAdjustMenu();
                } else if (v == magicBrushButton) {
                    // Brush mode hides the bottom menu until Done is pressed. The thumbnails load
                    // once, guarded by brushLoaded the same way filtersLoaded guards the filter
                    // thumbs.
                    clearEditSelection();
                    hideView(effectsLayout);
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        if (!brushLoaded) {
                            loadBrushThumbs();
                            brushLoaded = true;
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }


                } else if (v == brushDeleteLayout) {
                    brushOverlay.clearBrush();
                } else if (v == brushUndoLayout) {
                    brushOverlay.undo();
                } else if (v == brushDoneLayout) {
                    // Done only disables drawing through the static flag and brings the menu back;
                    // strokes already drawn stay on the overlay.
                    OverlayBrushView.brushDisabled = true;
                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else if (v == brightnessLayout) {
                    // The order matters. Indicators are reset and this one shown before
                    // resetAdjustSeekBar, because that method picks the seek range from the
                    // visible indicator. Here it sets max 200 and progress 100, which the listener
                    // maps to a neutral 0.
                    hideAllIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == contrastLayout) {
                    hideAllIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);

                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == saturationLayout) {
                    hideAllIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == exposureLayout) {
                    hideAllIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }

                } else if (v == hueLayout) {
                    hideAllIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == tempLayout) {
                    hideAllIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetAdjustSeekBar();
                    // Temperature uses the colour bar instead of the 0–200 seek bar, so the two
                    // bars swap visibility.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekbarLayout);
                    }
                } else if (v == cancelButton) {
                    // Cancel discards only the live colour filter on the view. An adjustment
                    // already captured by save-effect is part of the bitmap and stays. setProgress
                    // below can call adjustChangeListener, which acts on whichever indicator is
                    // still visible.
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekbarLayout);

                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }

                } else if (v == saveEffectButton) {
                    // Captures the view as it currently renders, with the colour filter applied,
                    // then clears the filter and shows the captured bitmap. The next adjustment
                    // therefore starts from the captured result. originalBitmap is not updated, so
                    // a later lookup filter or sticker clear goes back to the image from before
                    // the adjustment.
                    if (colorBottomView.getVisibility() == View.VISIBLE) {

                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap modifiedBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(modifiedBitmap);
                            makeGone(adjustSeekbarLayout);
                        }
                    }
                } else if (v == backButton) {

                    // Same decision as onBackPressed, except that an open effects panel is not
                    // checked here.
                    if (edited) {
                        clearEditSelection();
                        showExitDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Brush and effects panels are closed first so that only the adjust menu can be open; the
     * adjust menu itself is toggled with the fade helpers.
     */
    private void toggleAdjustMenu() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsLayout);
        if (adjLayout.getVisibility() == View.VISIBLE) {
            hideView(adjLayout);
        } else {
            showView(adjLayout);
        }
    }


    /**
     * Listens for local broadcasts whose action is the package name plus ".UPDATE_ACTION";
     * onDestroy unregisters the same receiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private ArrayList<String> brushThumbPaths = new ArrayList<String>();
    /**
     * Keeps loadBrushThumbs from running more than once per activity.
     */
    private boolean brushLoaded = false;

    /**
     * Reads JSON from the extra named package name plus ".SPLASH_DATA" into an UpdateResponse.
     * Status 1 or 2 re-enables the service and sets the ads preference from adsFlag. Status 3
     * disables the service and shows an alert; other statuses change nothing. For example, status
     * 2, adsFlag 0, updateType 1 and versionCode 12 against an installed 10 turns ads off and
     * shows the update dialog.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // Rechecks the action even though the filter registers only this one.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                DebugLog.log(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                        String response = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        if (response != null && response.length() > 0) {
                            DebugLog.log(logTag, "UpdateAppData response:" + response);
                            Type type = new TypeToken<UpdateResponse>() {
                            }.getType();
                            UpdateResponse appData = new Gson().fromJson(response, type);
                            if (appData != null && (appData.status == 1 || appData.status == 2)) {
                                AppUtils.setPrefBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, false);

                                if (appData.adsFlag == 1) {
                                    AppUtils.setPrefBoolean(getActivity(), AppConstants.KEY_ADS_ENABLED, true);
                                    loadAds();
                                } else {
                                    AppUtils.setPrefBoolean(getActivity(), AppConstants.KEY_ADS_ENABLED, false);
                                }

                                if (appData.updateInfo != null && (appData.updateInfo.updateType == 1 || appData.updateInfo.updateType == 2)) {
                                    // The dialog appears only when the offered version code is
                                    // strictly greater than the installed one; an equal code shows
                                    // nothing.
                                    if (appData.updateInfo.versionCode > AppUtils.getVersionCode(getActivity())) {
                                        dialogHelper.showUpdateDialog(getActivity(), appData.updateInfo.updateType, appData.updateInfo.message);
                                    }
                                }

                            } else if (appData != null && appData.status == 3) {
                                AppUtils.setPrefBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, true);
                                dialogHelper.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both are handed to AppUtils.saveBitmap on every save.
     */
    private int jpegQuality = 100;
    private String saveFormat = "png";
    /**
     * Set by showImage, stickers, filters, brush touches and sticker edits, and cleared only after
     * a save that returns a path. Since the initial image goes through showImage, the flag is
     * already true after loading, so leaving asks to save until a save succeeds.
     */
    boolean edited = false;

    /**
     * Fixed when the activity object is built, from whole seconds since the epoch; 1234567890 ms
     * gives the suffix 1234567. Every save in the same activity instance reuses this name.
     */
    private String saveFileName = "Rangers Face Morpher_" + System.currentTimeMillis() / 1000L;

    /**
     * Dismisses if shown, then cancels and clears the reference so showExitDialog always builds a
     * fresh dialog.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Renders the layout passed to execute, mainFrame at both call sites, to a bitmap in
     * doInBackground and writes it with the activity's file name, format and quality. Progress is
     * shown in onPreExecute and hidden in onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean finishAfterSave, shareAfterSave;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            String path = null;
            try {
                // A null bitmap skips the write and leaves the path null, which onPostExecute
                // treats as nothing saved.
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    path = AppUtils.saveBitmap(getActivity(), bitmap, saveFileName, jpegQuality, saveFormat);
                }
            } catch (Exception e) {
                DebugLog.logError(getActivity(), "SaveFilesTask", e);
            }

            return path;
        }

        @Override
        protected void onPostExecute(String savedPath) {
            super.onPostExecute(savedPath);
            try {
                showProgress(false);
                // A save counts as successful only with a non-empty path. finishAfterSave is
                // checked first, so the exit dialog's (true, true) closes without sharing, while
                // the save button's (true, false) goes on to share. A null path only hides
                // progress; the toast appears only when an exception is thrown here.
                if (savedPath != null && savedPath.length() != 0) {
                    edited = false;
                    if (finishAfterSave) {
                        getActivity().finish();
                    } else if (shareAfterSave) {
                        shareImage(savedPath);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                DebugLog.logException(e);
            }

        }
    }


    /**
     * Request codes: 444 is text, returning text_path; 333 is stickers, returning sticker_path;
     * 292 is the image picker; 393 is crop, returning cropp_path. For 292, 333, 393 and 444 the
     * banner ad is reloaded whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hides the progress that pickImage showed before launching the picker; it also runs for
        // every other request code.
        showProgress(false);

        DebugLog.log(logTag, "requestCode: " + requestCode);
        DebugLog.log(logTag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("text_path")) {
                    String textFile = data.getStringExtra("text_path");
                    if (textFile != null && textFile.length() != 0) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(textFile);
                            if (bitmap != null) {
                                DebugLog.log(logTag, "decodeFile getHeight is " + bitmap.getHeight());
                                DebugLog.log(logTag, "decodeFile getHeight is " + bitmap.getWidth());
                                addStickerFromBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }

                    }
                }
            }
        } else if (requestCode == 333) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("sticker_path") != null) {
                // decodeFile returns null for a missing or undecodable file, and
                // addStickerFromBitmap ignores null.
                addStickerFromBitmap(BitmapFactory.decodeFile(data.getStringExtra("sticker_path")));
            }
        } else if (requestCode == 292) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                hideKeyboard();
                // If the returned Uri yields no path, selectedFile keeps its earlier value, so the
                // check and reload below use the previously picked file, if there is one.
                if ((data != null) && (data.getData() != null)) {
                    Uri tmp_fileUri = data.getData();
                    DebugLog.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = UriPathUtils.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        DebugLog.log(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        DebugLog.log(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }

                if (selectedFile == null || selectedFile.exists() == false) {
                    dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                } else {
                    // imagePath follows the new pick, so clearing stickers before any bitmap is
                    // shown reloads this file; the picked image is shown at its natural size, not
                    // fitted.
                    imagePath = selectedFile.getAbsolutePath();
                    DebugLog.log(logTag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                }
            }
        } else if (requestCode == 393) {

            if (AppUtils.isAdEnabled(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("cropp_path")) {
                    String cropp_path = data.getStringExtra("cropp_path");
                    if (cropp_path != null && cropp_path.length() != 0) {
                        // The cropped file is fitted to width. selectedFile is not changed, so the
                        // next crop starts again from the picked file.
                        loadImage(cropp_path, true);
                    }
                }
            }
        }
    }

    /**
     * Index 0 restores the original. Index n loads the drawable named "lookup" plus n-1, so
     * position 3 uses lookup2 and the 21 items from initFilterItems reach lookup19. Each filter is
     * applied to originalBitmap, not to the previous result.
     */
    private class LookupFilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Always overwritten by the constructor.
         */
        int filterIndex = 1;

        public LookupFilterTask(int lookupIndex) {
            this.filterIndex = lookupIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    int resId = getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName());
                    gpuFilter.setBitmap(BitmapFactory.decodeResource(getResources(), resId));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            // On an exception currentBitmap keeps its previous value, so the last good image is
            // shown again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showProgress(false);
            if (result != null) {
                backgroundImage.setImageBitmap(result);
            }
        }
    }

    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Only ACTION_DOWN does anything: it marks the image edited and drops sticker edit mode.
     */
    BrushTouchListener brushTouchListener = new BrushTouchListener() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                clearEditSelection();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };


    /**
     * Acts only while the temperature tool is selected; the chosen colour is split into red, green
     * and blue for ColorFilters.adjustColor.
     */
    ColorSeekBar.OnColorChangeListener tempChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int alphaValue, int currentColor, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilters.adjustColor(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * Maps the 0–200 progress to a signed amount by subtracting 100, and both branches amount to
     * that, so 100 gives 0, 150 gives 50 and 30 gives -70. Temperature is not handled here because
     * it uses the colour bar.
     */
    SeekBar.OnSeekBarChangeListener adjustChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Brightness Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustBrightness(progress));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Contrast Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustContrast(progress));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Saturation Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustSaturation(progress));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Exposure Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustExposure(progress));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                DebugLog.log(logTag, "Hue Adjust Seekbar");
                if (progress != 100) {
                    progress = progress - 100;
                } else {
                    progress = 0;
                }

                backgroundImage.setColorFilter(ColorFilters.adjustHue(progress));
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };



    /**
     * Each sticker fills canvasLayout, centred, is recorded in stickerViews and becomes the
     * selected sticker. A null bitmap is ignored and does not mark the image edited.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        if (bitmap != null) {

            try {
                edited = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {

                    @Override
                    public void onDeleteClick() {
                        // Removes the sticker from both the list and the layout so the two stay in
                        // step.
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        // Moves edit mode from the previously selected sticker to the one being
                        // edited.
                        selectedSticker.setInEdit(false);
                        selectedSticker = sticker;
                        edited = true;
                        selectedSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                setSelectedSticker(sticker);

            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Hands the saved file path to SharePhoto under "image_uri" and closes this editor, so a save
     * from the save button ends the session.
     */
    public void shareImage(String imageUriPath) {
        Intent goto_intent = new Intent(getApplicationContext(), SharePhoto.class);
        goto_intent.putExtra("image_uri", imageUriPath);
        startActivity(goto_intent);
        finish();
    }

    /**
     * Uses INVISIBLE rather than GONE so the indicators keep their space in the tool strip.
     */
    public void hideAllIndicators() {

        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Adjust tools start at the middle of a 0–200 range, which the listener reads as 0.
     * Temperature instead centres the colour bar at position 50.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Only turns edit mode off; selectedSticker still points at the same sticker.
     */
    public void clearEditSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }



    /**
     * Opens a system picker for any image type under request 292. The progress shown here is
     * hidden at the top of onActivityResult.
     */
    public void pickImage() {
        try {
            stopAds(false);
            showProgress(true);

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Keeps the picker task out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.isAdEnabled(getActivity())) {
                startActivityForResultWithAd(getActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    /**
     * Fades to alpha 0 over 100 ms and sets INVISIBLE only when the fade ends; before API 16 it
     * hides at once. A later showView on the same view sets a new listener on the view's shared
     * animator.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades alpha to 1 over 100 ms and sets VISIBLE only when the animation ends, so getVisibility
     * reports the old state during the fade.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs the filter adapter; the enabled flag marks the single selected filter.
     */
    private ArrayList<Setting> filterItems = new ArrayList<Setting>();

    /**
     * Builds 21 entries named filter_0 through filter_20, all unselected; loadFilterThumbs then
     * selects the first one on the UI thread.
     */
    private void initFilterItems() {
        filterItems.clear();
        int fItemsCount = 21;
        for (int element = 0; element < fItemsCount; element++) {
            Setting fSet = new Setting("filter_" + (element), false);
            filterItems.add(fSet);
        }
    }

    private void makeVisible(View target) {
        target.setVisibility(View.VISIBLE);
    }

    private void makeGone(View target) {
        target.setVisibility(View.GONE);
    }

    /**
     * Drops edit mode from the previous sticker before selecting the new one, so at most one
     * sticker is in edit mode.
     */
    private void setSelectedSticker(StickerView sticker) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = sticker;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }



    private void loadImage(final String image_file_path, final boolean fitToWidth) {
        DebugLog.log(logTag, "file_path:" + image_file_path);
        // drop cached copies so an edited file at the same path is reloaded
        MemoryCacheUtils.removeFromCache("file://" + image_file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + image_file_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + image_file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DebugLog.log(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.log(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DebugLog.log(logTag, "Image Loaded");
                showProgress(false);

                if (fitToWidth) {
                    float scaleRatio = computeFitScale(loadedImage);
                    Bitmap scaledBitmap = scaleBitmap(loadedImage, scaleRatio);
                    showImage(scaledBitmap);
                } else {
                    showImage(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DebugLog.log(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Available width is the display width minus the background image's left and right margins,
     * divided by the bitmap width. For a 1080 px display with 20 px margins and a 2080 px wide
     * image, that gives 1040 / 2080 = 0.5.
     */
    private float computeFitScale(Bitmap loadedImage) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        int marginLeft = layoutParams.leftMargin;
        int marginRight = layoutParams.rightMargin;
        int finalWidth = width - (marginLeft + marginRight);
        return (float) finalWidth / loadedImage.getWidth();
    }

    /**
     * Both sides are multiplied by the ratio and truncated, so 1000×750 at 0.5 gives 500×375, and
     * 333 px at 0.5 gives 166. A side that truncates to 0 makes createScaledBitmap throw.
     */
    public Bitmap scaleBitmap(Bitmap originalImage, float ratio) {
        int resultHeight = (int) (originalImage.getHeight() * ratio);
        int resultWidth = (int) (originalImage.getWidth() * ratio);
        return Bitmap.createScaledBitmap(originalImage, resultWidth, resultHeight, true);
    }


    /**
     * The shown bitmap becomes both the filter base and the current result, which discards earlier
     * filters. A null bitmap is ignored.
     */
    private void showImage(Bitmap bitmap) {
        if (bitmap != null) {

            edited = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;

            backgroundImage.setImageBitmap(originalBitmap);

        }
    }


    /**
     * Closes the effects panel first. Otherwise it asks to save when edited, or leaves at once
     * when not.
     */
    @Override
    public void onBackPressed() {
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            hideView(effectsLayout);
        } else if (edited) {
            clearEditSelection();
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);


        // finish only schedules closing; the setup below still runs, with imagePath left null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        // Must come before initViews, which calls loadImage and needs the loader's caches.
        initImageLoader();

        registerUpdateReceiver();


        gpuFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());



        initViews();
    }

    /**
     * Stops ads and unregisters the update receiver before the base class tears down; any error is
     * logged so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            stopAds(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Save runs SaveImageTask with finishAfterSave set, so the activity closes without sharing.
     * Discard closes at once. Cancelling the dialog leaves the editor open.
     */
    public void showExitDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            alertDialog.setTitle(R.string.save_changes);
            alertDialog.setMessage(R.string.save_changes_msg);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            });
            saveDialog = alertDialog.create();


            // The buttons are coloured after show because AlertDialog creates its buttons only
            // when shown. The positive colour comes from the APP_COLOR_THEME preference, and an
            // unparsable value throws into the catch below.
            saveDialog.show();
            String APP_COLOR_THEME = AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#424242");
            int color = Color.parseColor(APP_COLOR_THEME);
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * Crops only the file chosen through the picker; the image from the launching intent does not
     * count.
     */
    public void cropSelectedImage() {
        if (selectedFile == null || selectedFile.exists() == false) {
            dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            String file_path = selectedFile.getAbsolutePath();
            DebugLog.log(logTag, "file_path::" + file_path);
            openCropScreen(file_path);
        }
    }

    /**
     * Passes the path under "image-path" and expects the result under "cropp_path" with request
     * 393.
     */
    private void openCropScreen(String file_path) {
        stopAds(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image-path", file_path);
        if (AppUtils.isAdEnabled(getActivity())) {
            startActivityForResultWithAd(getActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Builds the filter list in the background, then on the UI thread selects the first item and
     * attaches the adapter. A tap marks only the tapped item selected and runs LookupFilterTask
     * for that position, so position 0 restores the original image.
     */
    private void loadFilterThumbs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    initFilterItems();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (filterItems.size() > 0) {
                    filterItems.get(0).enabled = true;
                }

                final FilterAdapter filterAdapter = new FilterAdapter(MagicActivity.this, filterItems);
                effectsRecycler.setAdapter(filterAdapter);
                filterAdapter.setOnItemClickListener(new FilterAdapter.FilterClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        for (int element = 0; element < filterItems.size(); element++) {
                            filterItems.get(element).enabled = false;
                        }
                        filterItems.get(position).enabled = true;

                        edited = true;
                        new LookupFilterTask(position).execute();
                    }
                });
                showProgress(false);
            }
        }.execute();
    }
}
