package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;

import base.KeyValue;
import collection.JsonMaps;
import kotlin.jvm.internal.Intrinsics;
import speech.plugin.AsrCallbackFactory;
import speech.plugin.SparkChainPlugin;

/**
 * Forwards ASR callbacks to the manager's resultSink. activeTag is preferred while this session's
 * asr is the manager's current one, and usrTag is the fallback once finalizeAsr has cleared it or
 * a new session has replaced it. Only the current session is ended by its callbacks.
 */
public final class SparkAsrCallbacks implements AsrCallbacks {

    public final SparkChainAsrManager manager;
    public final ASR asr;

    public SparkAsrCallbacks(SparkChainAsrManager asrManager, ASR asr) {
        this.manager = asrManager;
        this.asr = asr;
    }

    @Override // com.iflytek.sparkchain.core.asr.AsrCallbacks
    public void onError(ASR.ASRError error, Object usrTag) {
        Object localTag;
        Intrinsics.checkNotNullParameter(error, "error");
        boolean current = this.manager.asr == this.asr;
        localTag = current ? this.manager.activeTag : null;
        if (localTag == null) {
            localTag = usrTag;
        }
        Log.e("SparkChainAsrManager", "[ASR] Error Callback local tag: " + localTag + " " + error.getErrMsg());
        // Stops the Opus decoder and finalizes before reporting, so the manager is no longer
        // running when listeners receive the error.
        if (current) {
            this.manager.stopAsrStream(true);
        }
        AsrCallbackFactory asrCallbackFactory = this.manager.resultSink;
        if (asrCallbackFactory != null) {
            SparkChainPlugin plugin = asrCallbackFactory.plugin;
            String sessionId;
            // A missing tag is reported as an empty sessionId.
            if (localTag == null || (sessionId = localTag.toString()) == null) {
                sessionId = "";
            }
            SparkChainPlugin.dispatchOnMain(plugin, JsonMaps.mapOf(new KeyValue("type", "asr"), new KeyValue("code", "error"), new KeyValue("message", error.getErrMsg()), new KeyValue("sessionId", sessionId)));
        }
    }

    @Override // com.iflytek.sparkchain.core.asr.AsrCallbacks
    public void onResult(ASR.ASRResult result, Object usrTag) {
        Intrinsics.checkNotNullParameter(result, "result");
        boolean current = this.manager.asr == this.asr;
        Object localTag = current ? this.manager.activeTag : null;
        if (localTag == null) {
            localTag = usrTag;
        }
        Log.d("SparkChainAsrManager", "[ASR] Callback local tag: " + localTag + " (" + result.getStatus() + ") " + result.getBestMatchText());
        // The finally block ensures a final result (status 2) still finalizes the session even if
        // dispatch throws.
        try {
            AsrCallbackFactory asrCallbackFactory = this.manager.resultSink;
            if (asrCallbackFactory != null) {
                asrCallbackFactory.dispatch(result, localTag);
            }
        } finally {
            // Status 2 marks the final result of the session.
            if (current && result.getStatus() == 2) {
                this.manager.finalizeAsr();
            }
        }
    }
}
