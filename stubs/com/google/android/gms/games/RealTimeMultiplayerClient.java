// Stands in for Google Play Games' RealTimeMultiplayerClient (com.google.android.gms.games). There is one opponent:
// creating or joining a room connects it at once. Callbacks run on the main looper. The host hands in the
// opponent's messages through deliverFromOpponent(); every message sent is kept in sentMessages.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RealTimeMultiplayerClient {
    public static final String OPPONENT_PLAYER_ID = "opponent";
    // Copies of every message sent, in order (the sender is the local participant); read by tests.
    public static final List<RealTimeMessage> sentMessages = new ArrayList<>();
    private static Room room = null;
    private static RoomConfig roomConfig = null;
    private static int roomCount = 0;

    private final GoogleSignInAccount account;

    RealTimeMultiplayerClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Task<Void> create(RoomConfig config) {
        connect(config, true);
        return Task.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        // Any invitation id is accepted here, even an unknown or null one, and the room still
        // connects.
        InvitationsClient.remove(config.getInvitationId());
        connect(config, false);
        return Task.forResult(null);
    }

    /**
     * Always reports status 0 and fires only these callbacks in this fixed order, ignoring the
     * config's invitees, auto-match criteria and variant, whereas Play Games can report failing
     * status codes and other peer events.
     */
    private void connect(final RoomConfig config, final boolean created) {
        final Room newRoom = new Room("room" + (++roomCount), Arrays.asList(account.getId(), OPPONENT_PLAYER_ID));
        final String opponentId = newRoom.getParticipantId(OPPONENT_PLAYER_ID);
        room = newRoom;
        roomConfig = config;
        post(() -> {
            RoomUpdateCallback update = config.getRoomUpdateCallback();
            RoomStatusUpdateCallback status = config.getRoomStatusUpdateCallback();
            if (created) update.onRoomCreated(0, newRoom);
            else update.onJoinedRoom(0, newRoom);
            status.onConnectedToRoom(newRoom);
            status.onPeersConnected(newRoom, Collections.singletonList(opponentId));
            status.onP2PConnected(opponentId);
            update.onRoomConnected(0, newRoom);
        });
    }

    public Task<Void> leave(RoomConfig config, final String roomId) {
        if (room != null && room.getRoomId().equals(roomId)) {
            room = null;
            roomConfig = null;
        }
        final RoomUpdateCallback update = config.getRoomUpdateCallback();
        post(() -> update.onLeftRoom(0, roomId));
        return Task.forResult(null);
    }

    public Task<Void> declineInvitation(String invitationId) {
        InvitationsClient.remove(invitationId);
        return Task.forResult(null);
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, final String recipientParticipantId,
                                    final ReliableMessageSentCallback callback) {
        // The token is the count of messages sent so far (3 for the third), and roomId and the
        // recipient go unchecked, unlike Play Games' own token ids.
        final int tokenId = keep(messageData, true);
        if (callback != null) post(() -> callback.onRealTimeMessageSent(0, tokenId, recipientParticipantId));
        return Task.forResult(tokenId);
    }

    public Task<Void> sendUnreliableMessageToOthers(byte[] messageData, String roomId) {
        keep(messageData, false);
        return Task.forResult(null);
    }

    // The picker has one choice: the opponent, already selected.
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        Intent intent = new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
        intent.putStringArrayListExtra("players", new ArrayList<>(Collections.singletonList(OPPONENT_PLAYER_ID)));
        return Task.forResult(intent);
    }

    private int keep(byte[] messageData, boolean reliable) {
        String senderId = room != null ? room.getParticipantId(account.getId()) : null;
        sentMessages.add(new RealTimeMessage(senderId, messageData.clone(), reliable));
        return sentMessages.size();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Host hook: a message from the opponent reaches the current room's listener (nothing happens without a room).
    public static void deliverFromOpponent(byte[] data) {
        if (room == null) return;
        final RealTimeMessage message =
                new RealTimeMessage(room.getParticipantId(OPPONENT_PLAYER_ID), data.clone(), true);
        final RoomConfig config = roomConfig;
        post(() -> config.getOnMessageReceivedListener().onRealTimeMessageReceived(message));
    }

    // Tests only: ends the room and forgets the messages sent.
    public static void reset() {
        room = null;
        roomConfig = null;
        sentMessages.clear();
    }
}
