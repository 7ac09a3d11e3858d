/*
 * Shows one image at a time from a numbered remote series, lets the user step through it, and can
 * save, share or hand off the current image. Each image URL is the extras prefix, the position and
 * ").jpg". onClick keeps imagePosition, currentImageUrl and pendingAction up to date.
 * startDownload names the target file and starts ImageDownloadTask. When that task finishes on the
 * UI thread, it reads pendingAction and savedFilePath to decide whether to open the "Set as"
 * chooser, share the file, or only report the save.
 */
package com.galvodex.rangers.morpher.msqrd.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvodex.rangers.morpher.msqrd.Activity.BaseActivity;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.zoom.ZoomHelper;
import com.galvodex.rangers.morpher.msqrd.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseActivity implements View.OnClickListener {

    ImageView fullPhotoView, shareView, setAsWallpaperView, downloadView, nextView, previousView, downloadIconView;
    ProgressBar progressBar;
    FrameLayout wallpaperLayout, downloadLayout, deleteLayout;
    /**
     * The file of the most recent download, set by startDownload. Delete acts on this file, and
     * ImageDownloadTask writes to it.
     */
    File outputFile;
    /**
     * savedFilePath is cleared in onCreate and set by startDownload, so a non-null value means at
     * least one download was started in this activity.
     */
    String fileName, savedFilePath, albumDir;
    String currentImageUrl;
    String imageUrlPrefix;


    /**
     * Holds what to do after the running download succeeds: 0 only saves, 1 opens the "Set as"
     * chooser and 2 shares. onDownloadFinished resets it to 0 once it has acted.
     */
    int pendingAction = 0;
    /**
     * Index that goes into the image URL. Next and previous change it by one without any bounds
     * check here.
     */
    int imagePosition = 0;
    /**
     * Set in onCreate from words found in the URL prefix, and read only by checkPosition.
     */
    int sizeLimit = 90;
    /**
     * Counts next and previous taps together, so an interstitial ad is shown on the 4th, 8th, 12th
     * tap and so on.
     */
    int clickCount = 0;


    /**
     * Loads url into the full photo view through Glide and shows the R.id.progress spinner until
     * the load ends. That spinner is separate from the download bar progressBar.
     */
    private void loadImage(String url){

        final ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext())
                .load(url)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false in both callbacks hides the spinner but still lets Glide do
                    // its own handling of the target, such as setting the drawable.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into( fullPhotoView );

    }

    /**
     * Picks newSizeLimit: the given position, or sizeLimit when the position is 0. The comparison
     * that follows has an empty body, so calling this changes no state.
     */
    private void checkPosition(int imgPositionValue) {

        int newSizeLimit = 0;
        if (imgPositionValue != 0 ){
            newSizeLimit = imgPositionValue;
        }else{
            newSizeLimit = sizeLimit;
        }

        if (newSizeLimit == sizeLimit){
        }


    }

    /**
     * Sets albumDir, fileName, outputFile and savedFilePath before the task starts, because both
     * the background task and onDownloadFinished read these fields. The literal "_0" comes before
     * the position, so position 7 ends the name in "_07.jpg" and position 12 in "_012.jpg". The
     * 14-digit timestamp keeps repeat downloads of one image apart, except within the same second.
     */
    private void startDownload(String url) {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.albumDir = AppUtils.getAlbumDirectory(this.getActivity(),true);
        this.fileName = "Rangers Face Morpher" + "_" + timestamp + "_0" + imagePosition + ".jpg";
        this.outputFile = new File(this.albumDir + "/" + this.fileName);
        this.savedFilePath = this.albumDir + "/" + this.fileName;
        new ImageDownloadTask().execute(url);
    }

    /**
     * Does nothing unless the path names an existing file. Otherwise it asks the media scanner to
     * index the file, and the scanner returns a content Uri that other apps can open.
     */
    public void showImageInViewer(final String saveFileUrl) {
        try {
            File file = new File(saveFileUrl);
            if (file.isFile()){
                MediaScannerConnection.scanFile(this.getActivity(),
                        new String[] { file.toString() }, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            // The scan callback is not assumed to run on the UI thread, so it
                            // hands the intent work to runOnUiThread.
                            public void onScanCompleted(final String path, final Uri picUri)
                            {
                                try {
                                    IdeaWall.this.getActivity()
                                            .runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    DebugLog.log(IdeaWall.this.TAG,
                                                            ("picUri : " + String.valueOf(picUri)));
                                                    try {
                                                        // First tries an ACTION_ATTACH_DATA chooser so the
                                                        // user can pick an app to set the image as. If that
                                                        // throws, it falls back to a plain ACTION_VIEW of
                                                        // the same Uri.
                                                        Intent i = new Intent(
                                                                Intent.ACTION_ATTACH_DATA);
                                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                                        i.setDataAndType(picUri, "image/*");
                                                        i.putExtra("mimeType", "image/*");
                                                        IdeaWall.this
                                                                .startActivity(Intent.createChooser(i,
                                                                        "Set as:"));
                                                    } catch (Exception e) {
                                                        DebugLog.logException(e);
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(picUri, "image/*");
                                                            IdeaWall.this.startActivity(intent);
                                                        } catch (Exception e2) {
                                                            DebugLog.logException(e2);
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                    messageHelper.showMessage(IdeaWall.this.getActivity(),
                                            IdeaWall.this.getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e) {
            DebugLog.logException(e);
            messageHelper.showMessage(this.getActivity(),getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Clears Glide's memory cache on the way out, so full-size images loaded here are not kept in
     * memory after the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(this.getApplicationContext())
                .clearMemory();
        finish();
    }

    /**
     * Next and previous move the position and reload, which needs no network check here. The three
     * save buttons need a network, start a download and record in pendingAction what to do with
     * the result.
     */
    public void onClick(View view) {

        DebugLog.log("imgposition", "imgposition-PUB------>" + imagePosition);
        switch(view.getId()) {

            case(R.id.img_previous) : {
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                // The position is built into currentImageUrl after the step, so with prefix "abc("
                // and position 4, previous loads "abc(3).jpg".
                checkPosition(imagePosition);
                imagePosition--;
                currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                DebugLog.log("imgposition", "imgposition------->" + imagePosition);
            } break;

            case (R.id.img_next) : {

                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                checkPosition(imagePosition);
                imagePosition++;
                currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                DebugLog.log("imgposition", "imgposition-+------>" + imagePosition);
            } break;

            case (R.id.frmSetAsWallpaper) : {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    // Setting pendingAction after execute still takes effect in time, because
                    // onPostExecute is posted to the UI thread, and that thread is busy running
                    // this handler.
                    pendingAction = 1;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
                }
            } break;

            case (R.id.frmDownload) : {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 0;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
                }
            } break;

            case (R.id.action_bar_icon_downloand) : {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 2;
                } else {
                    messageHelper.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
                }
            } break;

            // albumDir is non-null only after startDownload has run, so delete removes the last
            // downloaded file and brings the download button back.
            case (R.id.frmdelete) : {
                if (this.albumDir != null) {
                    outputFile.delete();
                    downloadLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    messageHelper.showMessage(getActivity(), getString(R.string.Deleted_successfully));
                }
            } break;

            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        // Reads the start position (default 0) and the URL prefix from the "imgposition" and
        // "imgurl_name" extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePosition = bundle.getInt("imgposition", 0);
            imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }

        // The first matching word sets sizeLimit, checked in this order. A prefix with none of
        // them keeps the field default of 90.
        if(imageUrlPrefix.contains("English")){
            sizeLimit = 144;
        }else if(imageUrlPrefix.contains("Hindi")){
            sizeLimit = 60;
        }else if(imageUrlPrefix.contains("hug")){
            sizeLimit = 144;
        } else if(imageUrlPrefix.contains("love")){
            sizeLimit = 90;
        }

        int textDisabledColor = Color.parseColor("#424242");
        int buttonDisabledColor = Color.parseColor("#77777777");

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // ZoomHelper handles touches on the photo so the user can zoom the image.
        fullPhotoView.setOnTouchListener(new ZoomHelper(fullPhotoView));
        setAsWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadView = (ImageView) findViewById(R.id.imgDownload);
        shareView = (ImageView) findViewById(R.id.imgShare);
        previousView = (ImageView) findViewById(R.id.img_previous);
        nextView = (ImageView) findViewById(R.id.img_next);
        downloadIconView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadIconView.setOnClickListener(this);

        wallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);

        // The delete button starts hidden and only appears after a successful download.
        deleteLayout.setOnClickListener(this);
        deleteLayout.setVisibility(View.GONE);

        nextView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress00);

        checkPosition(imagePosition);

        currentImageUrl = imageUrlPrefix + imagePosition +").jpg";

        // Without a network no image is loaded and an alert is shown instead. Ads are also
        // requested only when a network is present.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
            loadImage(currentImageUrl);
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
        }

        savedFilePath = null;
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }

    }

    /**
     * The task downloads one URL into outputFile off the UI thread. The result string is the URL
     * once the whole body is written, or null when the download failed.
     */
    class ImageDownloadTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The content length comes from one connection, and the body is read through
         * url.openStream(). Bytes are copied in 1 KB chunks through an 8 KB buffered stream.
         */
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(outputFile);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Percent done is total times 100 divided by the reported length. For example,
                    // 512 of 2048 bytes gives 25.
                    publishProgress("" + (int) ((100 * total) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The URL is returned only after flush and close succeed, so a non-null result
                // means the whole body was written to outputFile.
                return params[0];
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A partly written file is not kept in the album.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
                outputFile.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        protected void onProgress(String... progress) {
        }

        /**
         * This runs on the UI thread. After a failed download it only reports the failure.
         * Otherwise it swaps the download button for the delete button and then carries out the
         * action chosen in onClick, at most once.
         */
        protected void onDownloadFinished(String url) {
            // Hides the download bar in every case, before the result is checked.
            progressBar.setVisibility(View.GONE);
            if (url == null) {
                messageHelper.showMessage(getActivity(), getString(R.string.failed_to_save));
                return;
            }
            messageHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            // Each pending action is cleared before it is carried out, so it runs at most once. A
            // later plain download (pendingAction 0) then does not repeat it.
            if(savedFilePath != null){
                if (pendingAction == 1) {
                    pendingAction = 0;
                    showImageInViewer(savedFilePath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareUtils.shareImage(getActivity(), savedFilePath, fileName);
                }
            }
        }
    }
}
