/*
 * Static wrappers over kotlin.text.StringsKt that pass its default arguments explicitly, so
 * matching is case-sensitive and indexOf searches forward from index 0.
 */
package text;

import kotlin.text.StringsKt;

/**
 * String helpers handing on to kotlin-stdlib.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static int indexOf(CharSequence text, char ch) {
        return StringsKt.indexOf(text, ch, 0, false);
    }

    public static int lastIndexOf(CharSequence text, char ch) {
        // The search starts at getLastIndex, the final index, and runs backward; an empty text
        // gives -1 at once.
        return StringsKt.lastIndexOf(text, ch, StringsKt.getLastIndex(text), false);
    }
}
