// Stands in for Google Play Games' Player (com.google.android.gms.games): the signed-in account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final String displayName;
    private final String playerId;

    Player(GoogleSignInAccount account) {
        displayName = account.getDisplayName();
        playerId = account.getId();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }
}
