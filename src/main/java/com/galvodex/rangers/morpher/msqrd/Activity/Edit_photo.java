/*
 * Lets the user place stickers over a photo passed in as "image_uri" and then hands a rendered
 * copy on for cropping. onCreate shows the photo, registers a broadcast receiver and starts a
 * chain of two background tasks, first copying the "sticker" assets into ShareUtils.APP_DIR and
 * then unzipping zipPath into that directory. Category buttons open StickerList or an in-place
 * sticker dialog; a broadcast carrying "sticker_path" is loaded through ImageLoader and becomes a
 * StickerView on canvasView. The fields activeSticker, stickerViews and edited are shared by all
 * these paths. The next button renders mainFrame to a file and opens CropActivity with its path.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener.BrushTouchListener;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.listener.StickerTouchListener;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.view.StickerView;
import com.galvodex.rangers.morpher.msqrd.R;
import com.galvodex.rangers.morpher.msqrd.adapter.StickerAdapter;
import com.galvodex.rangers.morpher.msqrd.model.SelectableText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends BaseActivity implements View.OnClickListener {

    /**
     * canvasView receives each StickerView, while mainFrame is the layout that gets rendered to a
     * bitmap on save.
     */
    RelativeLayout mainFrame, canvasView;
    ImageView lockButton, mainButton, celebrityButton, menButton, womenButton, otherButton, kidsButton, nextButton;
    /**
     * The one sticker currently shown in edit mode, or null until the first sticker is added; only
     * setActiveSticker and onEdit replace it.
     */
    private StickerView activeSticker;
    ImageLoader imageLoader;
    /**
     * Used with the assets folder name in copyAssets, and with ShareUtils.APP_DIR to build zipPath
     * ("sticker.zip") and the "sticker" work directory in onCreate.
     */
    Uri stickerUri;
    String imageUri, assetsDir, workDirName = "sticker", outputDir, zipPath;
    /**
     * locked starts true, so mainButton has no touch listener until the lock button is pressed;
     * edited decides whether back shows the save prompt.
     */
    boolean locked = true, edited = false;

    private Dialog stickerDialog;
    private AlertDialog alertDialog;

    /**
     * Quality, format and base file name that SaveFilesTask passes to AppUtils.saveBitmap.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempFileName = "temp";

    {
        // Set in an instance initializer, so assetsDir already holds "sticker" before onCreate
        // starts the asset copy that lists it.
        assetsDir = "sticker";
    }

    /**
     * Listens for "ACTION_DASH" broadcasts; registered in onCreate and removed in onDestroy.
     * Errors are only printed, so a failed register does not stop the activity.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches the exception unregisterReceiver throws when the receiver was never registered, such
     * as when registering failed earlier.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any click marks the photo as edited, so back will prompt from then on. It also clears the
     * sticker selection and runs the ad counter and interstitial before the button-specific
     * action.
     */
    @Override
    public void onClick(View v) {
        edited = true;
        clearActiveSelection();
        updateAdCounter();
        showInterstitialAd();
        switch (v.getId()) {
            case R.id.img_main:
                clearActiveSelection();
                break;
            case R.id.img_celebrity:
                clearActiveSelection();
                showStickerDialog(getActivity());
                break;
            // Renders mainFrame on a background task; openNext is true and openShare false, and
            // the result goes to CropActivity.
            case R.id.img_next:
                try {
                    new SaveFilesTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
            // StickerList receives a label under "c" and twenty slots "c1".."c20" of asset folder
            // paths; unused slots hold "NO/NO/NO". Men fill sixteen slots, women eighteen and
            // other ten.
            case R.id.img_men:
                //click on men
                Intent i = new Intent(getApplicationContext(), StickerList.class);
                i.putExtra("c", "one");
                i.putExtra("c1", "sticker/men/hair_style/");
                i.putExtra("c2", "sticker/men/mustache/");
                i.putExtra("c3", "sticker/men/beard/");
                i.putExtra("c4", "sticker/men/goggles/");
                i.putExtra("c5", "sticker/men/caps/");
                i.putExtra("c6", "sticker/men/turben/");
                i.putExtra("c7", "sticker/men/tie/");
                i.putExtra("c8", "sticker/men/eye_lence/");
                i.putExtra("c9", "sticker/men/suit/");
                i.putExtra("c10", "sticker/men/jacket/");
                i.putExtra("c11", "sticker/men/kurta/");
                i.putExtra("c12", "sticker/men/shirt/");
                i.putExtra("c13", "sticker/men/sherwani/");
                i.putExtra("c14", "sticker/men/tshirt/");
                i.putExtra("c15", "sticker/men/police_suit/");
                i.putExtra("c16", "sticker/men/six_pack/");
                i.putExtra("c17", "NO/NO/NO");
                i.putExtra("c18", "NO/NO/NO");
                i.putExtra("c19", "NO/NO/NO");
                i.putExtra("c20", "NO/NO/NO");
                startActivity(i);
                break;
            case R.id.img_women:
                //click on women

                Intent i2 = new Intent(getApplicationContext(), StickerList.class);
                i2.putExtra("c", "two");
                i2.putExtra("c1", "sticker/women/hairstyle/");
                i2.putExtra("c2", "sticker/women/flower_crown/");
                i2.putExtra("c3", "sticker/women/gold_crown/");
                i2.putExtra("c4", "sticker/women/chain/");
                i2.putExtra("c5", "sticker/women/neckless/");
                i2.putExtra("c6", "sticker/women/bindi/");
                i2.putExtra("c7", "sticker/women/eyebrow/");
                i2.putExtra("c8", "sticker/women/eyelashes/");
                i2.putExtra("c9", "sticker/women/earing/");
                i2.putExtra("c10", "sticker/women/piercing/");
                i2.putExtra("c11", "sticker/women/lips/");
                i2.putExtra("c12", "sticker/women/caps/");
                i2.putExtra("c13", "sticker/women/goggles/");
                i2.putExtra("c14", "sticker/women/short_dress/");
                i2.putExtra("c15", "sticker/women/long_dress/");
                i2.putExtra("c16", "sticker/women/shari/");
                i2.putExtra("c17", "sticker/women/sweatshirt/");
                i2.putExtra("c18", "sticker/women/tshirt/");
                i2.putExtra("c19", "NO/NO/NO");
                i2.putExtra("c20", "NO/NO/NO");
                startActivity(i2);
                break;
            // Kids take a different path: only "sticker_type" = "kid" is sent, with none of the
            // "c" slots.
            case R.id.img_kids:
                //click on kids
                Intent i3 = new Intent(getApplicationContext(), StickerList.class);
                i3.putExtra("sticker_type", "kid");
                startActivity(i3);
                break;
            case R.id.img_other:
                //click on other
                Intent i1 = new Intent(getApplicationContext(), StickerList.class);
                i1.putExtra("c", "three");
                i1.putExtra("c1", "sticker/other/birthday/");
                i1.putExtra("c2", "sticker/other/love/");
                i1.putExtra("c3", "sticker/other/monstar/");
                i1.putExtra("c4", "sticker/other/text/");
                i1.putExtra("c5", "sticker/other/dogy_face/");
                i1.putExtra("c6", "sticker/other/emoji/");
                i1.putExtra("c7", "sticker/other/flower/");
                i1.putExtra("c8", "sticker/other/creackers/");
                i1.putExtra("c9", "sticker/other/animal/");
                i1.putExtra("c10", "sticker/other/girl/");
                i1.putExtra("c11", "NO/NO/NO");
                i1.putExtra("c12", "NO/NO/NO");
                i1.putExtra("c13", "NO/NO/NO");
                i1.putExtra("c14", "NO/NO/NO");
                i1.putExtra("c15", "NO/NO/NO");
                i1.putExtra("c16", "NO/NO/NO");
                i1.putExtra("c17", "NO/NO/NO");
                i1.putExtra("c18", "NO/NO/NO");
                i1.putExtra("c19", "NO/NO/NO");
                i1.putExtra("c20", "NO/NO/NO");
                startActivity(i1);
                break;
        }
    }

    /**
     * A broadcast is handled only if its action is "ACTION_DASH" and its extras hold
     * "sticker_path". The image loader is fetched before loadSticker because loadSticker uses
     * imageLoader's caches right away.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_DASH")) {
                Bundle b = intent.getExtras();
                if (b != null && b.containsKey("sticker_path")) {
                    initImageLoader();
                    String imagePath = b.getString("sticker_path");
                    DebugLog.log(TAG, "sticker_path:--NEW " + imagePath);
                    loadSticker(imagePath);
                }
            }
        }
    };

    /**
     * Both lists are filled from the same "emoji1" listing, in the same order. So a position in
     * emojiItems, which the dialog's adapter shows, points to the same file in stickerItems, which
     * the click handler reads.
     */
    ArrayList<SelectableText> stickerItems = new ArrayList<SelectableText>();
    ArrayList<SelectableText> emojiItems = new ArrayList<SelectableText>();

    /**
     * Lists the emoji assets off the UI thread and publishes them on the UI thread. If the sticker
     * dialog is already open, its grid is refreshed.
     */
    private void loadEmojiList() {
        new AsyncTask<Void, Void, Void>() {
            // Filled off the UI thread, then handed to the lists that the sticker dialog shows.
            final ArrayList<SelectableText> listedStickers = new ArrayList<SelectableText>();
            final ArrayList<SelectableText> listedEmojis = new ArrayList<SelectableText>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            protected Void doInBackground(Void... voids) {
                try {
                    // Only the "emoji1" listings are turned into items; each item's text is the
                    // asset path, for example "emoji1/" plus the file name.
                    String[] assets_list_stickers = getAssets().list("emoji1");
                    String[] assets_list_ = getAssets().list("emoji2");
                    String[] assets_list_emojis = getAssets().list("emoji3");
                    String[] assets_list_emoji4 = getAssets().list("emoji4");
                    String[] assets_list_emoji5 = getAssets().list("emoji5");
                    String[] assets_list_emojie = getAssets().list("emoji1");

                    for (String i : assets_list_stickers) {

                        SelectableText mSelectableText = new SelectableText();
                        mSelectableText.text = "emoji1/" + i;
                        listedStickers.add(mSelectableText);
                    }
                    for (String i : assets_list_emojie) {

                        SelectableText mSelectableText = new SelectableText();
                        mSelectableText.text = "emoji1/" + i;
                        listedEmojis.add(mSelectableText);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The field lists are cleared and refilled instead of being reassigned, so code
                // that already holds these list objects sees the new entries.
                stickerItems.clear();
                stickerItems.addAll(listedStickers);
                emojiItems.clear();
                emojiItems.addAll(listedEmojis);
                if (stickerDialog != null) {
                    ((RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie)).getAdapter().notifyDataSetChanged();
                }

            }
        }.execute();
    }

    /**
     * Passed to StickerTouchListener for mainFrame and, when unlocked, for mainButton; every touch
     * on them takes edit mode off the active sticker.
     */
    BrushTouchListener touchListener = new BrushTouchListener() {

        @Override
        public void onTouch(View v, MotionEvent event) {
            clearActiveSelection();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * The StickerViews added to canvasView, kept so a delete can remove the same view from both
     * the list and the canvas.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * A null bitmap adds nothing. Otherwise the sticker fills canvasView and becomes the active
     * sticker, so the previous one leaves edit mode.
     */
    public void addStickerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                final StickerView sticker = new StickerView(Edit_photo.this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView view) {
                        activeSticker.setInEdit(false);
                        activeSticker = view;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, layoutParams);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public void loadSticker(String imagePath) {
        DebugLog.log(TAG, "sticker_path OLD:" + imagePath);

        // drop any cached copy so the edited sticker is loaded fresh
        MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                showProgress(false);
                // Only a non-null bitmap becomes a sticker; a failed or cancelled load just hides
                // the progress indicator.
                if (bitmap != null) {
                    DebugLog.log(TAG, " photoImg.getHeight():" + bitmap.getHeight());
                    DebugLog.log(TAG, "photoImg.getWidth():" + bitmap.getWidth());
                    addStickerBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showProgress(false);
            }
        });

    }

    /**
     * Toggles the lock. Unlocking attaches a StickerTouchListener to mainButton, and locking
     * removes it by setting the touch listener to null; the button image shows the current state.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearActiveSelection();
            if (view == lockButton) {
                if (locked) {
                    //UNLOCK
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainButton.setOnTouchListener(new StickerTouchListener(touchListener));
                } else {
                    //LOCK
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainButton.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * Takes the old active sticker out of edit mode before switching, so at most one sticker set
     * through here is in edit mode. A null view makes setInEdit throw, which is logged and leaves
     * activeSticker null.
     */
    private void setActiveSticker(StickerView view) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = view;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only len bytes are written each time, so a
     * short last chunk (for example 300 bytes) is not padded. Neither stream is closed here; the
     * caller closes both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Shows progress, copies the assets off the UI thread, then starts unzipInBackground from
     * onPostExecute. Unzipping therefore begins only after every copy has finished, and the
     * progress indicator stays up until the unzip task hides it.
     */
    private void copyAssetsInBackground() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DebugLog.log(TAG, "##COPYAZIP");
                showProgress(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    copyAssets();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(TAG, "##extractZIP START");
                unzipInBackground();
            }
        }.execute();
    }

    /**
     * Each file listed directly under assetsDir is copied flat into ShareUtils.APP_DIR under its
     * own name. A failure on one file is logged and the loop goes on to the next.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;

        try {
            files = assetManager.list(assetsDir);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            try {

                InputStream in = assetManager.open(assetsDir + "/" + filename);
                Log.e(TAG, "assets Path : " + assetsDir + "/" + filename);
                OutputStream out = new FileOutputStream(ShareUtils.APP_DIR + filename);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the ImageLoader singleton; any exception is logged and imageLoader keeps its
     * previous value.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference, so
     * showExitDialog always builds a fresh one.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Extracts zipPath into outputDir off the UI thread, then deletes the archive and hides the
     * progress indicator that copyAssetsInBackground showed.
     */
    public void unzipInBackground() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    unzipFile(zipPath, outputDir);

                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // If the plain delete leaves the file in place, two more attempts follow:
                // deleteFile by bare name, which works only inside the app's private files
                // directory, and a delete through the canonical path.
                File file = new File(zipPath);
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
                showProgress(false);
                DebugLog.log(TAG, "##extractZIP DONE");
            }
        }.execute();
    }

    /**
     * Any dialog already open is dismissed first, so only one sticker dialog exists. The grid has
     * two columns and shows emojiItems; a tap closes the dialog after starting StikerEdit with an
     * "/android_asset/"-prefixed path.
     */
    public void showStickerDialog(Context mContext) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }
        stickerDialog = new Dialog(Edit_photo.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView recyclerView_sticker = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerView_sticker.setLayoutManager(new GridLayoutManager(Edit_photo.this, 2));
        recyclerView_sticker.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // The RecyclerView's left and right padding is half of inline_padding on each side, next
        // to the spacing that SpaceItemDecoration adds.
        recyclerView_sticker.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        StickerAdapter stickerPackAdapter = new StickerAdapter(Edit_photo.this, emojiItems);
        recyclerView_sticker.setAdapter(stickerPackAdapter);

        stickerPackAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View v, int position) {
                // Position indexes stickerItems, which lines up with the displayed emojiItems
                // because both come from the same listing; stickerUri is kept in the field as well
                // as sent on as a string extra.
                stickerUri = Uri.parse("/android_asset/" + stickerItems.get(position).text);
                String stiker_path = ("/android_asset/" + stickerItems.get(position).text);
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent sticker_activity = new Intent(getApplicationContext(), StikerEdit.class);
                    sticker_activity.putExtra("sticker_path", stiker_path);
                    startActivity(sticker_activity);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        });
        ImageView backBtn = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        backBtn.setImageResource(R.drawable.ic_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    /**
     * Without an "image_uri" extra, finish() is called but setup still runs to the end of this
     * method. The asset copy is started last, after the views and ads are set up.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.edit_photo);
        loadEmojiList();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
            DebugLog.log(TAG, "file_path:" + imageUri);
        } else {
            finish();
        }

        registerStickerReceiver();
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        // Archive and extraction target share ShareUtils.APP_DIR, so the zip is unpacked into the
        // directory that holds it and is deleted once unpacking ends.
        outputDir = ShareUtils.APP_DIR;
        zipPath = ShareUtils.APP_DIR + workDirName + ".zip";

        // Creates the "sticker" work directory under ShareUtils.APP_DIR when it does not exist
        // yet; mkdirs also creates missing parent folders.
        File dir = new File(ShareUtils.APP_DIR + workDirName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame go through touchListener, so tapping outside a sticker takes it out
        // of edit mode.
        mainFrame.setOnTouchListener(new StickerTouchListener(touchListener));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainButton = (ImageView) findViewById(R.id.img_main);
        mainButton.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        Glide.with(getActivity()).load(imageUri).into(mainButton);

        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Ads are loaded only when AppUtils reports them enabled; onResume repeats the same check
        // and load.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
        copyAssetsInBackground();
    }

    /**
     * The receiver is unregistered here, pairing with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    /**
     * After any button click edited is true, so back shows the save prompt and does not close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        clearActiveSelection();
        if (edited) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void clearActiveSelection() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * The positive button keeps the activity open with edited still true and shows a toast; the
     * negative button finishes the activity. Cancelling the dialog does neither.
     */
    public void showExitDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        edited = true;

                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
            // Button colors are set after show(), because AlertDialog buttons exist only once the
            // dialog has been built. The positive color comes from the "APP_COLOR_THEME"
            // preference, with "#424242" as the default.
            int color = Color.parseColor(AppUtils.getPrefString(getActivity(),
                    "APP_COLOR_THEME", "#424242"));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Writes each zip entry under location, creating parent folders as needed; directory entries
     * create only their parents. Any exception stops the loop, so later entries are not written,
     * but the zip file is still closed in finally.
     */
    public void unzipFile(String zipFile, String location) {
        ZipFile zipfile = null;
        try {
            File file = new File(zipFile);

            zipfile = new ZipFile(file);
            new File(location).mkdir();
            String baseCanonical = new File(location).getCanonicalPath();
            // The prefix always ends with a separator, so with base "/data/x" a path like
            // "/data/xy/a.png" does not pass the startsWith check, while "/data/x/a.png" does.
            String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
                File destinationFilePath = new File(location, entryName);
                // Entry names resolve against location and are checked in canonical form, so a
                // name like "../a.png" that ends up outside location is logged and skipped.
                if (!destinationFilePath.getCanonicalPath().startsWith(basePrefix)) {
                    DebugLog.log(TAG, "Skipping zip entry outside target directory: " + entryName);
                    continue;
                }
                destinationFilePath.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                } else {

                    int b;
                    byte buffer[] = new byte[1024 * 2];
                    // Bytes are read in 2048-byte blocks, and only the count returned is written.
                    // try-with-resources closes the buffered stream, and with it fos, even if a
                    // write throws.
                    try (BufferedInputStream bis = new BufferedInputStream(
                            zipfile.getInputStream(entry));
                         FileOutputStream fos = new FileOutputStream(
                            destinationFilePath);
                         BufferedOutputStream bos = new BufferedOutputStream(fos,
                            1024 * 2)) {
                        while ((b = bis.read(buffer, 0, 1024 * 2)) != -1) {
                            bos.write(buffer, 0, b);
                        }
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "ERROR: " + e.getMessage());
        } finally {
            try {
                if (zipfile != null) zipfile.close();
            } catch (IOException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Renders the given layout to a bitmap and saves it with the activity's quality, format and
     * temp name. The saved path is the task's result, or null if rendering or saving failed.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * Stored from the constructor; the onPostExecute shown here does not read them.
         */
        final boolean openNext;
        final boolean openShare;

        public SaveFilesTask(boolean openNext, boolean openShare) {
            this.openNext = openNext;
            this.openShare = openShare;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... relativeLayouts) {
            String savedFilePath = null;
            try {

                final Bitmap renderedBitmap = AppUtils.getBitmapFromView(relativeLayouts[0]);
                if (renderedBitmap != null) {
                    savedFilePath = AppUtils.saveBitmap(getActivity(), renderedBitmap, tempFileName, imageQuality, imageFormat);
                }
            } catch (Exception e) {
                DebugLog.logError(getActivity(), "SaveFilesTask", e);
            }
            return savedFilePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                // Only a non-empty path opens CropActivity under "image_uri". A null result just
                // hides the progress indicator, and an exception while starting shows the
                // failed-to-save toast.
                if (result != null && result.length() != 0) {

                    Intent cropActivity = new Intent(getApplicationContext(), CropActivity.class);
                    cropActivity.putExtra("image_uri", result);
                    startActivity(cropActivity);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                DebugLog.logException(e);
            }
        }
    }
}
