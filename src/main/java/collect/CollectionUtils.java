package collect;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * A fixed-size list view of the array, as Kotlin's listOf gives.
     */
    public static <T> List<T> listOf(T[] items) {
        return ArraysKt.asList(items);
    }
}
