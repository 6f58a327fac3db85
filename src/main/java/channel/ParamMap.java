package channel;

import java.util.Map;

/**
 * One method call from the host: its name and its arguments by key.
 */
public final class ParamMap {
    public final String method;
    private final Map<String, Object> arguments;

    public ParamMap(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object get(String key) {
        return arguments.get(key);
    }
}
