/*
 * Receives OnlineTTS callbacks for one engine generation and drops stale ones by comparing its
 * token and then the session id. It forwards each audio chunk to the plugin as a "tts"/"audio"
 * event map. On the final chunk it clears busy and calls sendPending to speak the next segment.
 * Errors go to the listener, followed by cancel.
 */
package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.tts.TTS;
import com.iflytek.sparkchain.core.tts.TTSCallbacks;

import base.KeyValue;
import collection.JsonMaps;
import speech.plugin.ItsResultListener;
import speech.plugin.SparkChainPlugin;

public final class TtsResultListener implements TTSCallbacks {
    public final long token;
    public final TtsManager manager;

    public TtsResultListener(long token, TtsManager ttsManager) {
        this.token = token;
        this.manager = ttsManager;
    }

    @Override
    public void onResult(TTS.TTSResult result, Object obj) {
        StringBuilder sb = this.manager.pendingText;
        // A mismatch means speak or cancel ran after this engine was created.
        if (this.token != this.manager.token) {
            Log.w("SparkChainTtsManager", "TTS callback ignored: token mismatch (" + this.token + " vs " + this.manager.token + ")");
            return;
        }
        // The first accepted result pins the sid; later results from any other session are
        // dropped.
        if (this.manager.sid == null) {
            this.manager.sid = result.getSid();
        } else if (!this.manager.sid.equals(result.getSid())) {
            Log.w("SparkChainTtsManager", "TTS callback ignored: SID mismatch (" + result.getSid() + " vs " + this.manager.sid + ")");
            return;
        }
        int status = result.getStatus();
        // True only while flushing with nothing left buffered. For example, while flushing with 10
        // characters still waiting, a final chunk is reported as status 1.
        boolean isFlushing = this.manager.flushing.get() && sb.length() == 0;
        // Only report the final status once no more text is waiting to be spoken.
        if (result.getStatus() == 2 && !isFlushing) {
            Log.d("SparkChainTtsManager", "TTS Masking status 2 -> 1 (buffer len: " + sb.length() + ")");
            status = 1;
        }
        ItsResultListener listener = this.manager.listener;
        if (listener != null) {
            byte[] data = result.getData();
            int len = result.getLen();
            String ced = result.getCed();
            String sid = result.getSid();
            KeyValue[] fields = new KeyValue[]{
                    new KeyValue("type", "tts"),
                    new KeyValue("code", "audio"),
                    new KeyValue("status", status),
                    new KeyValue("sid", sid == null ? "" : sid),
                    new KeyValue("ced", ced == null ? "" : ced),
                    new KeyValue("data", data),
                    new KeyValue("len", len)
            };
            SparkChainPlugin.sendEvent(listener.plugin, JsonMaps.mapOf(fields));
        }
        // Uses the raw status, so busy is cleared and the next segment is sent even when the
        // reported status was masked to 1.
        if (result.getStatus() == 2) {
            this.manager.busy.set(false);
            // Cleared so that the next engine's first result can pin its own sid.
            this.manager.sid = null;
            manager.sendPending();
        }
    }

    @Override
    public void onError(TTS.TTSError ttsError, Object obj) {
        if (this.token != this.manager.token) {
            return;
        }
        ItsResultListener listener = this.manager.listener;
        if (listener != null) {
            int code = ttsError.getCode();
            String errMsg = ttsError.getErrMsg();
            if (errMsg == null) {
                errMsg = "unknown";
            }
            listener.onError(code, errMsg, ttsError.getSid());
        }
        // cancel empties pendingText and bumps the token, so remaining callbacks from this engine
        // are ignored.
        manager.cancel();
    }
}
