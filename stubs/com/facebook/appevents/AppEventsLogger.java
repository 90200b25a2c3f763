// Stands in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): counts app activations.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    // Activations so far; read by tests.
    public static int activations = 0;

    public static void activateApp(Context context) {
        activations++;
    }

    // Tests only.
    public static void reset() {
        activations = 0;
    }
}
