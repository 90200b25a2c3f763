// Stands in for Google Play Games' Participant (com.google.android.gms.games.multiplayer): a player in a room.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_JOINED = 2;
    private final String participantId;
    private final int status;

    public Participant(String participantId, int status) {
        this.participantId = participantId;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }
}
