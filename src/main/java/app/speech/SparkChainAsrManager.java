/*
 * Drives one real-time recognition session at a time. startAsr builds an ASR configured by
 * SparkConfig.apiType and registers SparkAsrCallbacks. It publishes asr, activeTag and running,
 * then starts the engine and, when pcmMode is off, the Opus decode stream. writeAudio feeds bytes
 * into the current asr. stopAsrStream stops the decoder and engine, and finalizeAsr clears the
 * session state. startAsr, stopAsrStream and finalizeAsr synchronize on the instance, while
 * writeAudio reads the volatile asr without locking.
 */
package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.common.ApiType;
import com.bralano.eng.audio.OpusSession;

import java.util.concurrent.atomic.AtomicBoolean;

import base.LazyHandler;
import kotlin.jvm.internal.Intrinsics;
import speech.plugin.AsrCallbackFactory;
import providers.ConstantProvider;
import tasks.OpusDecodeCallback;

public final class SparkChainAsrManager {

    public static final LazyHandler INSTANCE_HOLDER = new LazyHandler(new ConstantProvider(3));
    public volatile ASR asr;

    public boolean pcmMode;
    /**
     * True from just before asr.start until finalizeAsr or a rollback; while it is set, startAsr
     * returns -2.
     */
    public volatile boolean running;
    public final AtomicBoolean streaming = new AtomicBoolean(false);
    /**
     * Tag of the current session; SparkAsrCallbacks prefers it over the callback's usrTag while
     * its own asr is the current one.
     */
    public String activeTag;
    public volatile AsrCallbackFactory resultSink;

    public final synchronized int startAsr(int vadEos, String tag, String lang) {
        int ret;
        boolean started;
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (this.running) {
            Log.w("SparkChainAsrManager", "[ASR] 已经在运行中");
            return -2;
        }
        this.pcmMode = false;
        this.asr = null;
        // An empty tag is replaced by the current epoch milliseconds written as a decimal string.
        if (tag.length() == 0) {
            tag = String.valueOf(System.currentTimeMillis());
        }
        Log.i("SparkChainAsrManager", "[ASR] Starting ASR with lang=" + lang + ", tag=" + tag + ", vadEos=" + vadEos + ", format=0, apiType=" + SparkConfig.apiType);
        ASR asr;
        if (SparkConfig.apiType == ApiType.TYPE_SG) {
            asr = new ASR();
            asr.language(lang);
            asr.domain("iat");
            asr.accent("mandarin");
        } else {
            asr = new ASR();
            asr.language("mul_cn");
            asr.domain("slm");
            asr.accent("mandarin");
        }
        // Only TYPE_CH adds English as a second language: "cn" becomes "cn|en", while "en" is
        // passed unchanged.
        if (SparkConfig.apiType == ApiType.TYPE_CH) {
            String enhancedLang = !lang.equals("en") ? lang.concat("|en") : lang;
            asr.ln(enhancedLang);
        }
        asr.vadEos(vadEos);
        asr.vinfo(true);
        asr.vgap(500);
        asr.ptt(true);
        asr.smth(true);
        asr.nunum(true);
        asr.registerCallbacks(new SparkAsrCallbacks(this, asr));
        // These fields are published before asr.start, so callbacks fired during start already see
        // this asr as the manager's current one.
        this.asr = asr;
        this.activeTag = tag;
        this.running = true;
        try {
            // startAsr returns 0 on success, -2 when already running, -3 if start throws, the
            // engine's nonzero code if start fails, and -4 if the Opus stream cannot be started.
            ret = asr.start(tag);
        } catch (Throwable throwable) {
            Log.e("SparkChainAsrManager", "ASR.start threw: " + throwable.getMessage(), throwable);
            ret = -3;
        }
        Log.i("SparkChainAsrManager", "[ASR] 启动返回：" + ret + ", lang=" + lang + ", tag=" + tag);
        // On failure every published field is rolled back, so a later startAsr is not refused with
        // -2.
        if (ret != 0) {
            Log.e("SparkChainAsrManager", "[ASR] 启动失败，返回码：" + ret);
            this.running = false;
            this.asr = null;
            this.activeTag = null;
            return ret;
        }
        if (this.pcmMode) {
            Log.i("SparkChainAsrManager", "[ASR] PCM mode enabled");
            this.streaming.set(true);
        } else {
            try {
                started = OpusSession.instance.startStream(2, new OpusDecodeCallback(1, this));
            } catch (Throwable opusLaunchError) {
                Log.e("SparkChainAsrManager", "启动 Opus 解码失败: " + opusLaunchError.getMessage(), opusLaunchError);
                started = false;
            }
            if (!started) {
                Log.e("SparkChainAsrManager", "启动 Opus 解码失败，回滚 ASR");
                // The engine has already started, so it is stopped before the rollback; errors
                // from this stop are ignored because -4 is returned either way.
                try {
                    asr.stop(false);
                } catch (Throwable stopErr) {
                }
                this.running = false;
                this.asr = null;
                this.activeTag = null;
                return -4;
            }
            this.streaming.set(true);
            Log.i("SparkChainAsrManager", "RTASR started in Opus mode");
        }
        Log.i("SparkChainAsrManager", "[ASR] 启动成功");
        return 0;
    }

    /**
     * With immediate false, running stays true after the engine stops until finalizeAsr runs,
     * which SparkAsrCallbacks does on the final result; the error callback passes true instead.
     */
    public final synchronized void stopAsrStream(boolean immediate) {
        if (!this.running) {
            return;
        }
        Log.i("SparkChainAsrManager", "[ASR] stopASRStream called (immediate=" + immediate + ")");
        this.streaming.set(false);
        if (!this.pcmMode) {
            try {
                OpusSession.instance.stopStream();
            } catch (Throwable th) {
                Log.w("SparkChainAsrManager", "OpusDecoder.stopDecodeStream error: " + th.getMessage());
            }
        }
        try {
            ASR localAsr = this.asr;
            if (localAsr != null) {
                localAsr.stop(false);
            }
        } catch (Throwable stopErr) {
            Log.w("SparkChainAsrManager", "ASR.stop error: " + stopErr.getMessage());
        }
        if (immediate) {
            finalizeAsr();
        }
    }

    /**
     * Returns early when not running, so calls from both stopAsrStream and the final callback
     * clear the state only once.
     */
    public final synchronized void finalizeAsr() {
        if (!this.running) {
            return;
        }
        Log.i("SparkChainAsrManager", "[ASR] finalizeASR (cleanup)");
        this.running = false;
        this.streaming.set(false);
        this.asr = null;
        this.activeTag = null;
    }

    /**
     * The volatile asr is read once, so a concurrent finalizeAsr cannot null it mid-call. Returns
     * -1 with no session, 0 for empty data without calling the engine, -2 after a write exception,
     * and otherwise the engine's own code.
     */
    public final int writeAudio(byte[] data) {
        ASR localAsr = this.asr;
        if (localAsr == null) {
            return -1;
        }
        if (data.length == 0) {
            return 0;
        }
        try {
            return localAsr.write(data);
        } catch (Throwable writeErr) {
            Log.e("SparkChainAsrManager", "ASR.write error: " + writeErr.getMessage(), writeErr);
            // A throwing write clears streaming but leaves running and asr set.
            this.streaming.set(false);
            return -2;
        }
    }
}
