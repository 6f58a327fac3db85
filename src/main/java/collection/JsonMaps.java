package collection;

import java.util.LinkedHashMap;
import java.util.Map;

import base.KeyValue;

public final class JsonMaps {
    private JsonMaps() {
    }

    /**
     * Keeps the entries in the order given; a repeated key keeps its first place and the last value.
     */
    public static Map<String, Object> mapOf(KeyValue... entries) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
