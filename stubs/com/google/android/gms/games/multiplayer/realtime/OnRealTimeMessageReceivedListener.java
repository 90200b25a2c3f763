// Stands in for Google Play Games' OnRealTimeMessageReceivedListener (com.google.android.gms.games.multiplayer.realtime).
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
