// Stands in for Google Play Games' AchievementsClient (com.google.android.gms.games): unlocked ids are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    // Every achievement id unlocked so far, in order; read by tests.
    public static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    // Tests only.
    public static void reset() {
        unlocked.clear();
    }
}
