package speech.plugin;

/**
 * Where RtasrListener sends real-time transcription events.
 */
public final class RtasrCallbackFactory {
    public final SparkChainPlugin plugin;

    public RtasrCallbackFactory(SparkChainPlugin plugin) {
        this.plugin = plugin;
    }
}
