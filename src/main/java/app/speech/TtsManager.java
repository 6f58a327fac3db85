/*
 * Speaks streamed text through OnlineTTS one segment at a time. sendPending cuts a segment from
 * pendingText when no synthesis is busy. speak then replaces the engine with a fresh one tagged by
 * an incremented token. When that engine reports its final chunk, TtsResultListener clears busy
 * and calls sendPending again, so the buffer drains in a loop. The token and sid let callbacks
 * from replaced engines be discarded, and cancel resets the buffer, flags and engine.
 */
package app.speech;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.sparkchain.core.tts.OnlineTTS;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import collect.CollectionUtils;
import base.LazyHandler;
import providers.ConstantProvider;
import logging.LogUtil;
import speech.plugin.ItsResultListener;
import tasks.FlushRunnable;
import text.StringUtils;

public final class TtsManager {
    public static final LazyHandler INSTANCE_HOLDER = new LazyHandler(new ConstantProvider(8));
    /**
     * Mask 63 selects every default: voice xiaoyan with speed, pitch and volume 50.
     */
    public TtsConfig config = new TtsConfig(null, 0, 0, 0, 63);
    /**
     * True from a successful aRun until the final status-2 callback or cancel; sendPending does
     * nothing while it is set.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * When set, sendPending sends the whole buffer at once, and the listener reports the real
     * final status only after the buffer is empty.
     */
    public final AtomicBoolean flushing = new AtomicBoolean(false);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FlushRunnable flushTask = new FlushRunnable(9, this);
    public final StringBuilder pendingText = new StringBuilder();
    /**
     * Bumped by each speak and cancel; every TtsResultListener keeps the value it was created with
     * and ignores callbacks once they differ.
     */
    public long token;
    public OnlineTTS engine;
    public ItsResultListener listener;
    public String sid;

    /**
     * Returns 0 with the new engine stored, or -3 with engine null if construction or
     * configuration throws.
     */
    public final int createEngine(long token) {
        try {
            OnlineTTS tts = new OnlineTTS(this.config.vcn);
            tts.aue("raw");
            tts.auf("audio/L16;rate=16000");
            tts.tte("UTF8");
            tts.speed(this.config.speed);
            tts.pitch(this.config.pitch);
            tts.volume(this.config.volume);
            tts.bgs(0);
            tts.registerCallbacks(new TtsResultListener(token, this));
            this.engine = tts;
            return 0;
        } catch (Throwable th) {
            Log.e("SparkChainTtsManager", "创建 OnlineTTS 失败：" + th.getMessage(), th);
            this.engine = null;
            return -3;
        }
    }

    /**
     * The old engine is stopped and its errors are ignored. The token is bumped before the new
     * engine exists, so late callbacks from the old one are dropped. If creation fails, speak
     * returns without notifying the listener. ret stays -9 when no engine is present and is then
     * reported as an aRun failure.
     */
    public final void speak(String text) {
        try {
            OnlineTTS current = this.engine;
            if (current != null) {
                current.stop();
            }
        } catch (Exception unused) {
        }
        this.engine = null;
        long newToken = this.token + 1;
        this.token = newToken;
        this.sid = null;
        int created = createEngine(newToken);
        int ret = -9;
        if (created != 0) {
            return;
        }
        OnlineTTS tts = this.engine;
        if (tts != null) {
            ret = tts.aRun(text);
        }
        if (ret == 0) {
            this.busy.set(true);
            return;
        }
        LogUtil.logError(ret, "OnlineTTS.aRun 返回错误：", "SparkChainTtsManager");
        ItsResultListener itsResultListener = this.listener;
        if (itsResultListener != null) {
            itsResultListener.onError(ret, "aRun failed", null);
        }
        this.busy.set(false);
    }

    /**
     * Runs under the same monitor as cancel, and it calls speak while holding that monitor.
     */
    public final void sendPending() {
        String text;
        synchronized (this) {
            if (!this.busy.get() && (text = this.pendingText.toString()) != null && text.length() != 0) {
                if (this.flushing.get()) {
                    this.pendingText.setLength(0);
                    Log.d("SparkChainTtsManager", "TTS flushing all remaining text: " + text);
                    speak(text);
                    return;
                }
                // Text with non-ASCII characters is sent in shorter segments.
                int minLen = 30;
                int i = 0;
                while (i < text.length()) {
                    char ch = text.charAt(i);
                    if (ch > 127) {
                        minLen = 12;
                        break;
                    }
                    i++;
                }
                // For example, "hello there" (11 ASCII chars) waits for more text, while 12
                // characters that include any non-ASCII one are enough.
                if (text.length() < minLen) {
                    return;
                }
                int breakIndex = -1;
                // Delimiters are tried in list order, and the first one present anywhere wins, not
                // the earliest position. So for "a,b.c" the '.' at index 3 is chosen, giving
                // segment "a,b." and leaving "c".
                Iterator<Character> it = CollectionUtils.listOf(new Character[]{'\n', '。', '？', '！', '.', '?', '!', '，', '；', ',', ';'}).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    int found = StringUtils.indexOf(text, it.next());
                    if (found != -1) {
                        breakIndex = found;
                        break;
                    }
                }
                // With no delimiter, text over 50 chars is cut after 50 characters; between the
                // threshold and 50 it keeps buffering.
                if (breakIndex == -1 && text.length() > 50) {
                    breakIndex = 49;
                }
                if (breakIndex != -1) {
                    // The segment includes the delimiter itself; the remainder replaces the
                    // buffer.
                    String segment = text.substring(0, breakIndex + 1);
                    String rest = text.substring(breakIndex + 1);
                    this.pendingText.setLength(0);
                    this.pendingText.append(rest);
                    Log.d("SparkChainTtsManager", "TTS sending segment: " + segment);
                    speak(segment);
                } else {
                    Log.d("SparkChainTtsManager", "TTS buffering... current len=" + text.length());
                }
            }
        }
    }

    /**
     * Bumping token makes every outstanding callback stale. The engine is nulled in finally even
     * if its stop throws.
     */
    public final synchronized void cancel() {
        this.token++;
        this.sid = null;
        this.pendingText.setLength(0);
        this.busy.set(false);
        this.flushing.set(false);
        this.handler.removeCallbacks(this.flushTask);
        try {
            OnlineTTS tts = this.engine;
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            Log.e("SparkChainTtsManager", "ttsStop exception: " + e.getMessage(), e);
        } finally {
            this.engine = null;
        }
    }
}
