// Stands in for Google Play Games' LeaderboardsClient (com.google.android.gms.games): submissions are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    // Every submission in order, leaderboard id to score; read by tests.
    public static final List<Map.Entry<String, Long>> submittedScores = new ArrayList<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        submittedScores.add(new AbstractMap.SimpleEntry<>(leaderboardId, score));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    // Tests only.
    public static void reset() {
        submittedScores.clear();
    }
}
