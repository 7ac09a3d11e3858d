/*
 * Shows a paged grid of six remote images from one category named by the launching intent, with
 * previous and next controls that wrap around and tiles that open a detail screen. onCreate reads
 * the category, sets how many images it has, builds a URL prefix from a stored preference, wires
 * the views and loads the first page. Each page is six consecutive image numbers held in fields;
 * onClick shifts all six by pageStep and calls loadImages, which fetches each image with Glide and
 * hides that tile's spinner when its request ends. loadImages also counts page loads and requests
 * an interstitial ad on every fourth one.
 */
package com.galvodex.rangers.morpher.msqrd.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvodex.rangers.morpher.msqrd.Activity.BaseActivity;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ideaGrid extends BaseActivity implements View.OnClickListener {
    /**
     * The n-th image view, spinner, frame and position field all belong to the same tile, so the
     * six sets must stay in step when tiles are added or removed.
     */
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
    FrameLayout frameNext, framePrevious, frameImage1, frameImage2, frameImage3, frameImage4, frameImage5, frameImage6;
    ProgressBar loadingSpinner1, loadingSpinner2, loadingSpinner3, loadingSpinner4, loadingSpinner5, loadingSpinner6;
    /**
     * position1..position6 are always six consecutive image numbers; every branch of onClick sets
     * or shifts all six together.
     */
    int position1, position2, position3, position4, position5, position6;
    private TextView noMediaText;
    /**
     * Number of the last image in the category, left at 90 when the category matches none of the
     * names in onCreate. Each value set there (144, 60, 90) is a multiple of pageStep, so paging
     * from 1 lands exactly on a last page such as 85..90.
     */
    int maxPosition = 90;
    int startPosition = 1;
    int pageStep = 6;
    ProgressBar loadingSpinner;
    /**
     * Holds the raw category name until onCreate turns it into the URL prefix; each tile then
     * appends its image number and ").jpg".
     */
    String baseUrl;
    /**
     * Replaced by a fresh ad object on each loadInterstitialAd call.
     */
    public InterstitialAd interstitialAd;

    /**
     * The parameters shadow the position fields, and every caller passes those fields, so the URLs
     * always match the stored page.
     */
    private void loadImages(int position1, int position2, int position3, int position4, int position5, int position6) {


        // Show an interstitial ad on every fourth page load.
        adCounter++;
        // The first load from onCreate makes the counter 1, so the first ad request comes on the
        // third paging click (counter 4), then on every fourth load after that.
        if (adCounter % 4 == 0) {
            loadInterstitialAd();
        }

        // All spinners are shown before any request starts, so each tile shows progress until its
        // own listener hides it.
        loadingSpinner1.setVisibility(View.VISIBLE);
        loadingSpinner2.setVisibility(View.VISIBLE);
        loadingSpinner3.setVisibility(View.VISIBLE);
        loadingSpinner4.setVisibility(View.VISIBLE);
        loadingSpinner5.setVisibility(View.VISIBLE);
        loadingSpinner6.setVisibility(View.VISIBLE);

        // The URL is baseUrl + number + ").jpg", e.g. position 7 gives prefix + "7).jpg";
        // centerCrop fills the tile, and the application context keeps the request out of this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(baseUrl + position1 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner1.setVisibility(View.GONE);
                // Returning false lets Glide still set the image into the view; the listener only
                // hides the spinner.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // The spinner is hidden on failure too, so a tile whose image fails to load does
                // not spin forever.
                loadingSpinner1.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView1);

        Glide.with(getApplicationContext()).load(baseUrl + position2 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingSpinner2.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView2);

        Glide.with(getApplicationContext()).load(baseUrl + position3 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner3.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingSpinner3.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView3);

        Glide.with(getApplicationContext()).load(baseUrl + position4 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner4.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingSpinner4.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView4);

        Glide.with(getApplicationContext()).load(baseUrl + position5 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner5.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingSpinner5.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView5);

        Glide.with(getApplicationContext()).load(baseUrl + position6 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingSpinner6.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingSpinner6.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView6);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping Glide's memory cache here releases the bitmaps held for the grid once the user
        // leaves it.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Two ids page the grid; the six tile ids open the detail screen for that tile's image.
        switch (v.getId()) {
            case R.id.frm_previous:
                DebugLog.log(TAG, "im1ooo-->" + position1);
                // On the first page (startPosition..startPosition+5), paging back wraps to the
                // last page, e.g. 85..90 with the default maxPosition of 90.
                if (position1 <= startPosition) {
                    // Wrap around to the last page.
                    position1 = (maxPosition - (pageStep - 1));
                    position2 = (maxPosition - (pageStep - 2));
                    position3 = (maxPosition - (pageStep - 3));
                    position4 = (maxPosition - (pageStep - 4));
                    position5 = (maxPosition - (pageStep - 5));
                    position6 = maxPosition;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    DebugLog.log(TAG, "im1IN-->" + position1);
                } else {
                    // Reached on any page after the first, e.g. 7..12 steps back to 1..6.
                    position1 -= pageStep;
                    position2 -= pageStep;
                    position3 -= pageStep;
                    position4 -= pageStep;
                    position5 -= pageStep;
                    position6 -= pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    DebugLog.log(TAG, "im1OUT-->" + position1);
                }
                break;
            case R.id.frm_next:
                // From the last page, e.g. 85..90 with maxPosition 90, next wraps to 1..6; from
                // 79..84 it steps to 85..90.
                if (position6 >= maxPosition) {
                    // Wrap around to the first page.
                    position1 = startPosition;
                    position2 = startPosition + 1;
                    position3 = startPosition + 2;
                    position4 = startPosition + 3;
                    position5 = startPosition + 4;
                    position6 = startPosition + 5;
                    loadImages(position1, position2, position3, position4, position5, position6);
                } else {
                    position1 += pageStep;
                    position2 += pageStep;
                    position3 += pageStep;
                    position4 += pageStep;
                    position5 += pageStep;
                    position6 += pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                }
                break;
            case R.id.frmImage01:
                // IdeaWall receives the image number and the URL prefix as separate extras, not a
                // finished URL.
                Intent intent1 = new Intent(getBaseContext(), IdeaWall.class);
                intent1.putExtra("imgposition", position1);
                intent1.putExtra("imgurl_name", baseUrl);
                startActivity(intent1);
                break;
            case R.id.frmImage02:
                Intent intent2 = new Intent(getBaseContext(), IdeaWall.class);
                intent2.putExtra("imgposition", position2);
                intent2.putExtra("imgurl_name", baseUrl);
                startActivity(intent2);
                break;
            case R.id.frmImage03:
                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", position3);
                intent3.putExtra("imgurl_name", baseUrl);
                startActivity(intent3);
                break;
            case R.id.frmImage04:
                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", position4);
                intent4.putExtra("imgurl_name", baseUrl);
                startActivity(intent4);
                break;
            case R.id.frmImage05:
                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", position5);
                intent5.putExtra("imgurl_name", baseUrl);
                startActivity(intent5);
                break;
            case R.id.frmImage06:
                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", position6);
                intent6.putExtra("imgurl_name", baseUrl);
                startActivity(intent6);
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Without the "url_path" extra the activity is asked to finish.
            if ((extras != null) && extras.containsKey("url_path")) {
                baseUrl = getIntent().getExtras().getString("url_path");


                // The category name is compared before baseUrl is rewritten below, because that
                // rewrite replaces the raw name.
                if(baseUrl.equals("English")){
                    maxPosition=144;
                }
                else if(baseUrl.equals("Hindi")){
                    maxPosition=60;
                }
                else if(baseUrl.equals("hug")){
                    maxPosition=144;
                }
                else if(baseUrl.equals("love")){
                    maxPosition=90;
                }


                // The stored preference supplies the host part, falling back to the built-in
                // default; the category and "/1%20(" follow, so every image URL ends in category +
                // "/1%20(" + number + ").jpg".
                baseUrl = AppUtils.getPrefString(this, AppConstants.KEY_IDEA_BASE_URL, "http://images.example/idea/") + baseUrl + "/1%20(";

            } else
                finish();
        } else
            finish();

        // The first page is 1..6, matching startPosition 1, which the previous button tests for
        // its wrap-around.
        position1 = 1;
        position2 = 2;
        position3 = 3;
        position4 = 4;
        position5 = 5;
        position6 = 6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        frameNext = (FrameLayout) findViewById(R.id.frm_next);
        framePrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frameImage1 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage2 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage3 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage4 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage5 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage6 = (FrameLayout) findViewById(R.id.frmImage06);
        loadingSpinner = (ProgressBar) findViewById(R.id.progressBar00);
        loadingSpinner1 = (ProgressBar) findViewById(R.id.progressBar01);
        loadingSpinner2 = (ProgressBar) findViewById(R.id.progressBar02);
        loadingSpinner3 = (ProgressBar) findViewById(R.id.progressBar03);
        loadingSpinner4 = (ProgressBar) findViewById(R.id.progressBar04);
        loadingSpinner5 = (ProgressBar) findViewById(R.id.progressBar05);
        loadingSpinner6 = (ProgressBar) findViewById(R.id.progressBar06);

        imageView1 = (ImageView) findViewById(R.id.image01);
        imageView2 = (ImageView) findViewById(R.id.image02);
        imageView3 = (ImageView) findViewById(R.id.image03);
        imageView4 = (ImageView) findViewById(R.id.image04);
        imageView5 = (ImageView) findViewById(R.id.image05);
        imageView6 = (ImageView) findViewById(R.id.image06);


        // All eight frames send their clicks to onClick, which tells them apart by view id.
        frameNext.setOnClickListener(this);
        framePrevious.setOnClickListener(this);
        frameImage1.setOnClickListener(this);
        frameImage2.setOnClickListener(this);
        frameImage3.setOnClickListener(this);
        frameImage4.setOnClickListener(this);
        frameImage5.setOnClickListener(this);
        frameImage6.setOnClickListener(this);


        // Without a network the first page is not requested and an alert is shown instead; the
        // paging buttons still call loadImages later.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadImages(position1, position2, position3, position4, position5, position6);
        } else {
            messageHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        // The page-wide spinner is hidden once loading has been started; the six per-tile spinners
        // track each image from here on.
        loadingSpinner.setVisibility(View.GONE);

        // Banner and other ads are requested only when the network is available, using methods
        // inherited from BaseActivity.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadAds();
        }

    }

    /**
     * Counts loadImages calls over the activity's life, starting at 0; it is never reset.
     */
    int adCounter = 0;

    /**
     * Each call builds a new interstitial and shows it as soon as it loads; the other callbacks do
     * nothing, so a failed load just means no ad appears.
     */
    @Override
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Showing from onAdLoaded is needed because loadAd returns before the ad is ready.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The load starts only after the listener is attached, so the loaded callback cannot be
        // missed.
        interstitialAd.loadAd();
    }
}
