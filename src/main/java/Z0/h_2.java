package Z0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's equality and not-null checks under the names the compiled callers use; each hands on to
 * kotlin.jvm.internal.Intrinsics.
 */
public final class h_2 {
    private h_2() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void d(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(String parameter, Object value) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }
}
