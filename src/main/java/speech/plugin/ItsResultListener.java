package speech.plugin;

import base.KeyValue;
import collection.JsonMaps;

/**
 * Sends a manager's errors to the host as events of one type ("its", "tts", "raasr" or "llm").
 */
public final class ItsResultListener {
    public final SparkChainPlugin plugin;
    public final String type;

    public ItsResultListener(SparkChainPlugin plugin, String type) {
        this.plugin = plugin;
        this.type = type;
    }

    public void onError(int code, String message) {
        onError(code, message, null);
    }

    public void onError(int code, String message, String sid) {
        SparkChainPlugin.dispatchOnMain(plugin, JsonMaps.mapOf(new KeyValue("type", type), new KeyValue("code", "error"), new KeyValue("errCode", code), new KeyValue("message", message), new KeyValue("sid", sid == null ? "" : sid)));
    }
}
