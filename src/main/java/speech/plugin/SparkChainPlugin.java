package speech.plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import callbacks.ResultCallback;

/**
 * The class the Flutter host calls. Events go to the sink the host hands in.
 */
public final class SparkChainPlugin {
    public volatile ResultCallback eventSink;

    /**
     * Sends the event from the main looper, whatever thread the engine called back on.
     */
    public static void dispatchOnMain(SparkChainPlugin plugin, Map<String, Object> event) {
        new Handler(Looper.getMainLooper()).post(() -> sendEvent(plugin, event));
    }

    /**
     * Events sent while the host has no sink are dropped.
     */
    public static void sendEvent(SparkChainPlugin plugin, Map<String, Object> event) {
        ResultCallback sink = plugin.eventSink;
        if (sink != null) {
            sink.success(event);
        }
    }
}
