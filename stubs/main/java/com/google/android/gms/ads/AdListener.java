/*
 * Stand-in for Google Play services' AdListener, which no registry here serves: the ad events
 * that the stand-in InterstitialAd reports. Each does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * It has no onAdOpened callback, which the Google Mobile Ads AdListener also declares.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
