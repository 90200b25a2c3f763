// Stands in for Google Play Games' SnapshotContents (com.google.android.gms.games.snapshot): a copy of the saved bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() {
        return bytes.clone();
    }

    /**
     * Returns nothing here; Play Games' writeBytes reports success as a boolean.
     */
    public void writeBytes(byte[] content) {
        bytes = content.clone();
    }
}
