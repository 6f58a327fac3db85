package boundary;

import java.lang.reflect.InvocationHandler;
import java.util.List;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import kotlin.collections.CollectionsKt;

public final class ItsManagerAccessor {
    private ItsManagerAccessor() {
    }

    public static List singleItemList(Object item) {
        return CollectionsKt.listOf(item);
    }

    /**
     * Gives the WebView provider's object behind handler as the boundary interface type.
     */
    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }
}
