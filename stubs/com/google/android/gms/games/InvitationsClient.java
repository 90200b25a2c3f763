// Stands in for Google Play Games' InvitationsClient (com.google.android.gms.games). Invitations come from the
// real-time client's one opponent when the host calls receiveInvitation(); callbacks run on the main looper.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class InvitationsClient {
    private static final List<InvitationCallback> callbacks = new ArrayList<>();
    private static final List<Invitation> pending = new ArrayList<>();
    private static int invitationCount = 0;

    InvitationsClient() {
    }

    public void registerInvitationCallback(InvitationCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterInvitationCallback(InvitationCallback callback) {
        callbacks.remove(callback);
    }

    // The inbox carries the newest pending invitation as the extra "invitation".
    public Task<Intent> getInvitationInboxIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        if (!pending.isEmpty()) intent.putExtra("invitation", pending.get(pending.size() - 1));
        return Task.forResult(intent);
    }

    // Host hook: the opponent sends a new invitation.
    public static void receiveInvitation() {
        final Invitation invitation = new Invitation("invitation" + (++invitationCount));
        pending.add(invitation);
        for (final InvitationCallback callback : new ArrayList<>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onInvitationReceived(invitation));
        }
    }

    // An invitation declined or accepted is no longer pending.
    static void remove(String invitationId) {
        // Callbacks never hear onInvitationRemoved here, unlike Play Games, which reports an
        // invitation that goes away.
        pending.removeIf(invitation -> invitation.getInvitationId().equals(invitationId));
    }

    // Tests only.
    public static void reset() {
        callbacks.clear();
        pending.clear();
    }
}
