package com.obvora.drdriving;

import com.google.android.gms.ads.AdListener;

/**
 * A simple listener class to know if an ad loaded successfully or not.
 */
public class AdLoadListener extends AdListener {
    public boolean adLoaded = false;
    /**
     * -1 means no failure has been reported. Neither field is reset, so an instance reflects only
     * its first load.
     */
    public int errorCode = -1;
    public AdLoadListener() {}

    @Override
    public void onAdLoaded() {
        adLoaded = true;
    }

    @Override
    public void onAdFailedToLoad(int ecode) {
        errorCode = ecode;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }
}
