/*
 * Carries one drained burst from drainPending to writeWav: the raw PCM bytes and the wall-clock
 * time of the burst's first chunk, which writeWav formats into the file name.
 */
package app.speech;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class PendingPcm {
    public final long startedAtMs;
    public final byte[] bytes;

    public PendingPcm(byte[] data, long startedAt) {
        this.startedAtMs = startedAt;
        this.bytes = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingPcm)) {
            return false;
        }
        PendingPcm otherPending = (PendingPcm) other;
        if (this.startedAtMs != otherPending.startedAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bytes, otherPending.bytes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: an empty array and startedAtMs 1 give Arrays.hashCode 1 plus 31 × 1, so 32.
        return Arrays.hashCode(this.bytes) + (Long.hashCode(this.startedAtMs) * 31);
    }

    @Override
    public final String toString() {
        // Every byte is printed, so the string grows with the length of the burst.
        String contentToString = Arrays.toString(this.bytes);
        StringBuilder sb = new StringBuilder();
        sb.append("PendingPcm(startedAtMs=");
        sb.append(this.startedAtMs);
        sb.append(", bytes=");
        sb.append(contentToString);
        sb.append(")");
        return sb.toString();
    }
}
