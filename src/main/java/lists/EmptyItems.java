/*
 * Holds one shared empty list for callers that need an empty List.
 */
package lists;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyItems {
    /**
     * Kotlin's shared immutable empty list.
     */
    public static final List INSTANCE = CollectionsKt.emptyList();

    private EmptyItems() {
    }
}
