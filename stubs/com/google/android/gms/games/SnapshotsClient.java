// Stands in for Google Play Games' SnapshotsClient (com.google.android.gms.games): saved games are bytes kept in memory
// under their name. One device writes them, so there is never a conflict to resolve.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    // The cloud store, snapshot name to bytes; tests seed and read it.
    public static final Map<String, byte[]> store = new HashMap<>();

    SnapshotsClient() {
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        byte[] bytes = store.get(name);
        if (bytes == null) {
            if (!createIfNotFound) return Task.forException(new ApiException(26570)); // snapshot not found
            bytes = new byte[0];
            store.put(name, bytes);
        }
        return Task.forResult(new DataOrConflict<>(new Snapshot(name, bytes)));
    }

    /**
     * The metadata change is dropped here; Play Games stores its description with the saved game.
     */
    public void commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        store.put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
    }

    // Tests only.
    public static void reset() {
        store.clear();
    }
}
