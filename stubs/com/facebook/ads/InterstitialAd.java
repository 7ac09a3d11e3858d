// Stand-in for the ad SDK's interstitial ad. The ad service can't be had here, so it never has
// an ad: loadAd() reports the listener's error callback, and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // The error callback runs before loadAd() returns; the SDK answers later.
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean show() {
        return false;
    }
}
