// Stands in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    // The stand-in serves no ads from a network, so there is nothing to set up.
    public static void initialize(Context context, String applicationId) {
    }
}
