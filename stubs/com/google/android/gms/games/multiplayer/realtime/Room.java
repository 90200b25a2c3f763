// Stands in for Google Play Games' Room (com.google.android.gms.games.multiplayer.realtime): a room whose players have
// all joined; a player's participant id is "p_" and the player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
    private final String roomId;
    private final List<String> playerIds;

    public Room(String roomId, List<String> playerIds) {
        this.roomId = roomId;
        this.playerIds = new ArrayList<>(playerIds);
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<>();
        for (String playerId : playerIds) {
            participants.add(new Participant("p_" + playerId, Participant.STATUS_JOINED));
        }
        return participants;
    }

    public String getParticipantId(String playerId) {
        return playerIds.contains(playerId) ? "p_" + playerId : null;
    }
}
