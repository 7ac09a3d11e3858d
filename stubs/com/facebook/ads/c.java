// Stand-in for the ad SDK's ad error: carries the reason why no ad was had.
package com.facebook.ads;

public class c {
    public final String message;

    public c(String message) {
        this.message = message;
    }
}
