package base;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * A value built once, on first use, through Kotlin's synchronized lazy.
 */
public final class LazyHandler {
    private final Lazy<Object> value;

    public LazyHandler(Function0<Object> initializer) {
        this.value = LazyKt.lazy(initializer);
    }

    public Object getValue() {
        return value.getValue();
    }
}
