/*
 * Each ASR result becomes an event of type asr and code result, with the status and best-match
 * text, posted to the main looper for the plug-in's sink. A null tag becomes an empty session id.
 */
package speech.plugin;

import com.iflytek.sparkchain.core.asr.ASR;

import base.KeyValue;
import collection.JsonMaps;

/**
 * Sends dictation results to the host; sessionId is the session's tag.
 */
public final class AsrCallbackFactory {
    public final SparkChainPlugin plugin;

    public AsrCallbackFactory(SparkChainPlugin plugin) {
        this.plugin = plugin;
    }

    public void dispatch(ASR.ASRResult result, Object tag) {
        SparkChainPlugin.dispatchOnMain(plugin, JsonMaps.mapOf(new KeyValue("type", "asr"), new KeyValue("code", "result"), new KeyValue("status", result.getStatus()), new KeyValue("text", result.getBestMatchText()), new KeyValue("sessionId", tag == null ? "" : tag.toString())));
    }
}
