/*
 * Stand-in for the ad SDK, which is not available here: the callbacks of a banner or interstitial.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
