/*
 * Immutable pair of a source language and a format number, compared and hashed by value.
 */
package app.speech;

import kotlin.jvm.internal.Intrinsics;

public final class RtasrConfig {
    public final String srcLang;
    public final int format;

    public RtasrConfig(String srcLang, int format) {
        this.srcLang = srcLang;
        this.format = format;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RtasrConfig)) {
            return false;
        }
        RtasrConfig rtasrconfig = (RtasrConfig) obj;
        if (!Intrinsics.areEqual(this.srcLang, rtasrconfig.srcLang)) {
            return false;
        }
        return this.format == rtasrconfig.format;
    }

    @Override
    public final int hashCode() {
        // equals compares srcLang in a null-tolerant way, but hashCode dereferences it, so srcLang
        // must be non-null when hashed. For example, "en" hashes to 3241, so with format 1 the
        // result is 3241 * 31 + 1 = 100472.
        return Integer.hashCode(this.format) + this.srcLang.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "RtasrConfig(srcLang=" + this.srcLang + ", format=" + this.format + ")";
    }
}
