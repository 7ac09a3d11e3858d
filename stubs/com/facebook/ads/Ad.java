// Stand-in for the ad SDK's ad (an ad service is not rebuilt here): a marker type only.
package com.facebook.ads;

public interface Ad {
}
