/*
 * Serves as the initializer for each lazy holder, so each manager or Handler is built only when
 * its holder is first read. An unknown kind fails at that first read, not when the provider is
 * made.
 */
package providers;

import android.os.Handler;
import android.os.Looper;

import app.speech.RaasrManager;
import app.speech.RtasrManager;
import app.speech.SparkChainAsrManager;
import app.speech.SparkItsManager;
import app.speech.SparkLlmManager;
import app.speech.TtsManager;
import kotlin.jvm.functions.Function0;

/**
 * Builds the value a lazy holder shares, chosen by kind: 2 a main-looper Handler, 3 the ASR
 * manager, 4 ITS, 5 LLM, 6 RAASR, 7 RTASR, 8 TTS.
 */
public final class ConstantProvider implements Function0<Object> {
    public final int kind;

    public ConstantProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2:
                // Bound to the main looper, so everything posted through this Handler runs on the
                // main thread whatever thread posts it.
                return new Handler(Looper.getMainLooper());
            case 3:
                return new SparkChainAsrManager();
            case 4:
                return new SparkItsManager();
            case 5:
                return new SparkLlmManager();
            case 6:
                return new RaasrManager();
            case 7:
                return new RtasrManager();
            case 8:
                return new TtsManager();
            default:
                // Kinds outside 2 to 8 throw IllegalArgumentException.
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
