// Stands in for Google Play Games' SnapshotMetadataChange (com.google.android.gms.games.snapshot).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    /**
     * Never read here, because the saved-games stub drops the description on commit.
     */
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
