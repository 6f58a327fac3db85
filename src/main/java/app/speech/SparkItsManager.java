/*
 * Accumulates incoming text in pendingText and hands it on in sentence-sized pieces.
 * flushCompletedSentences cuts off the finished prefix and submits it to a single-thread executor,
 * so pieces run one at a time in submission order. flushTask is posted on mainHandler, and
 * stopItsStream removes it, then clears the buffer and drops its under the instance lock.
 */
package app.speech;

import tasks.FlushRunnable;
import tasks.ErrorTask;
import speech.plugin.ItsResultListener;
import base.LazyHandler;
import collect.CollectionUtils;
import text.StringUtils;
import providers.ConstantProvider;
import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.sparkchain.core.its.ITS;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SparkItsManager {
    public ITS its;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ItsResultListener resultSink;

    public static final LazyHandler INSTANCE_HOLDER = new LazyHandler(new ConstantProvider(4));
    public final StringBuilder pendingText = new StringBuilder();
    public String language = "cn";
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final FlushRunnable flushTask = new FlushRunnable(8, this);

    public final void stopItsStream() {
        // Removing the pending callback first keeps a queued flush from running after the buffer
        // has been cleared.
        this.mainHandler.removeCallbacks(this.flushTask);
        synchronized (this) {
            this.pendingText.setLength(0);
            this.its = null;
        }
        Log.d("SparkChainItsManager", "ITS Stopped (Logical)");
    }

    // Splits off the text up to the last sentence end (or a length limit) and hands it to the executor.
    public final void flushCompletedSentences() {
        int splitIndex;
        String text = this.pendingText.toString();
        if (text.length() == 0) {
            return;
        }
        // "cn", "zh", "hk" and "tw" use the shorter Chinese thresholds; any other language uses
        // the longer ones.
        boolean isChinese = Intrinsics.areEqual(this.language, "cn") || Intrinsics.areEqual(this.language, "zh") || Intrinsics.areEqual(this.language, "hk") || Intrinsics.areEqual(this.language, "tw");
        List<Character> it = CollectionUtils.listOf(new Character[]{'\n', '。', '？', '！', '.', '?', '!', '；', ';'});
        int maxIndex = -1;
        for (Character ch : it) {
            // The split point is the latest terminator of any kind, so several finished sentences
            // leave together in one piece.
            int idx = StringUtils.lastIndexOf(text, ch);
            if (idx > maxIndex) {
                maxIndex = idx;
            }
        }
        if (maxIndex != -1) {
            String candidate = text.substring(0, maxIndex + 1);
            int minLen = isChinese ? 4 : 10;
            // Example in English: "Hi. How" has '.' at 2 and a 3-character prefix, below 10, so
            // nothing is sent; "Hello there. Next" sends "Hello there." and keeps " Next". A
            // newline splits at any length.
            splitIndex = (candidate.length() >= minLen || text.charAt(maxIndex) == '\n') ? maxIndex : -1;
        } else {
            // Without any terminator, a hard cut is made: 50 characters of Chinese text or 150
            // otherwise, for example the first 50 of a 60-character Chinese string.
            int fallbackLen = isChinese ? 50 : 150;
            if (text.length() >= fallbackLen) {
                splitIndex = fallbackLen - 1;
            } else {
                splitIndex = -1;
            }
        }
        if (splitIndex != -1) {
            String finished = text.substring(0, splitIndex + 1);
            String remaining = text.substring(splitIndex + 1);
            this.pendingText.setLength(0);
            this.pendingText.append(remaining);
            // Only the finished prefix is submitted; the rest stays buffered for the next flush.
            this.executor.execute(new ErrorTask(4, this, finished));
        }
    }
}
