// Stands in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads): it loads and shows nothing,
// it only marks itself loaded and counts the shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    // Interstitials shown so far; read by tests.
    public static int shows = 0;
    private String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loaded at once here; the real ad loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        shows++;
        loaded = false;
    }

    // Tests only.
    public static void reset() {
        shows = 0;
    }
}
