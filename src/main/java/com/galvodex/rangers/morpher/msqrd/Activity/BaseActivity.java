/*
 * Gives every screen a shared toolkit on top of AppCompatActivity. On create it initializes the
 * image-loader singleton, then offers helpers for a centered progress spinner, hiding the
 * keyboard, alerts through a dialog helper, storage-permission checks and a preference-backed
 * service switch. The interstitial flow keeps state across calls. loadInterstitialAd starts a load
 * and its listener marks interstitialLoaded, and updateAdCounter counts user actions.
 * showInterstitialAd shows only when both a load has finished and the counter is above zero, then
 * resets both. startActivityForResultWithAd runs that check just before launching the child
 * screen.
 */
package com.galvodex.rangers.morpher.msqrd.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.StaticUitls.DebugLog;
import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.galvodex.rangers.morpher.msqrd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Base of every screen: messages, progress, permissions, service state and the ads. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Runtime class's simple name, so each subclass logs under its own name, for example
     * CropActivity rather than BaseActivity.
     */
    public String TAG = getClass().getSimpleName();
    public DialogHelper messageHelper = new DialogHelper();
    private ProgressBar progressBar;
    private InterstitialAd interstitial;
    private boolean interstitialLoaded = false;
    /**
     * Counts updateAdCounter calls since the last shown interstitial; showInterstitialAd requires
     * it to be above zero.
     */
    private int adCounter = 0;
    private boolean childActivityOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is a process-wide singleton, so checking isInited keeps later screens from
        // initializing it a second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Creates the spinner lazily on the first call and adds it centered over the activity's
     * content frame; later calls only toggle its visibility. If the content view can't be found,
     * nothing is created and the call does nothing.
     */
    public void showProgress(boolean show) {
        if (progressBar == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            progressBar = new ProgressBar(this);
            content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        // Hiding the keyboard needs a focused view's window token; with no focus there is nothing
        // to hide.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The ad service has no banner here (see stubs/com/facebook/ads), so its space is hidden. */
    public void loadBannerAd(int containerId) {
        View container = findViewById(containerId);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void loadInterstitialAd() {
        // Cleared before the new load starts, so a show call can't act on a flag left from an
        // earlier ad.
        interstitialLoaded = false;
        interstitial = new InterstitialAd(this, "");
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Listener callback; this is the only place the flag becomes true.
                interstitialLoaded = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                DebugLog.log(TAG, "no interstitial: " + adError.getErrorMessage());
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
        interstitial.loadAd();
    }

    public void loadAds() {
        loadBannerAd(R.id.adLayout);
        loadInterstitialAd();
    }

    public void updateAdCounter() {
        adCounter++;
    }

    /**
     * Example: after two updateAdCounter calls and a finished load, the ad shows, the counter
     * drops to 0 and the flag to false. The next show then needs both a fresh load and another
     * counted action.
     */
    public void showInterstitialAd() {
        if (interstitialLoaded && adCounter > 0) {
            adCounter = 0;
            interstitialLoaded = false;
            interstitial.show();
        }
    }

    /**
     * Clears the loaded flag so showInterstitialAd skips; with destroy true it also drops the ad
     * reference, so loadInterstitialAd must run again to get a new one.
     */
    public void stopAds(boolean destroy) {
        interstitialLoaded = false;
        if (destroy) {
            interstitial = null;
        }
    }

    /**
     * The ad check runs before the child is started. The child is launched from the activity
     * passed in, so its result returns to that activity's onActivityResult.
     */
    public void startActivityForResultWithAd(Activity activity, Intent intent, int requestCode) {
        setChildActivityOpen(true);
        showInterstitialAd();
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isServiceAvailable() {
        // Available unless the KEY_SERVICE_DISABLED preference has been set true; an unset key
        // counts as available.
        return !AppUtils.getPrefBoolean(this, AppConstants.KEY_SERVICE_DISABLED, false);
    }

    public void showServiceAlert(String message) {
        messageHelper.showAlert(this, getString(R.string.app_name), message);
    }

    public boolean hasStoragePermission() {
        // True only when every storage permission is granted; the first missing one ends the loop
        // with false.
        for (String permission : AppConstants.STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askForPermissions(String[] permissions) {
        // 100 is the request code the permission result comes back with.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    public void setChildActivityOpen(boolean open) {
        childActivityOpen = open;
    }
}
