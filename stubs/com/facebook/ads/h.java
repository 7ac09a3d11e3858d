// Stand-in for the ad SDK's interstitial ad. The ad service can't be had here, so it never has
// an ad: a() (load) reports the listener's error callback, and c() (show) shows nothing.
package com.facebook.ads;

import android.content.Context;

public class h implements a_2 {
    private i listener;

    public h(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new c("No fill"));
        }
    }

    public void c() {
    }
}
