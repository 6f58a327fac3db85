package com.bralano.eng.audio;

import tasks.FlushRunnable;

import callbacks.ResultCallback;

import tasks.ErrorTask;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.util.Log;

import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;

/**
 * Opus 解码状态回调：释放 OpusManager 后在主线程回传解码结果。
 */
public final class OpusDecoder$decode$1 implements OnStateCallback {
    /**
     * Released in both onComplete and onError, so one instance serves a single decode.
     */
    final OpusManager $manager;
    final ResultCallback $result;

    public OpusDecoder$decode$1(OpusManager opusManager, ResultCallback resultCallback) {
        this.$manager = opusManager;
        this.$result = resultCallback;
    }

    public static void deliverError(ResultCallback resultCallback, String str) {
        failResult(resultCallback, str);
    }

    public static void deliverSuccess(ResultCallback resultCallback) {
        completeResult(resultCallback);
    }

    private static final void completeResult(ResultCallback resultCallback) {
        resultCallback.success(Boolean.TRUE);
    }

    private static final void failResult(ResultCallback resultCallback, String str) {
        resultCallback.error("DECODE_ERROR", str, null);
    }

    @Override
    public void onComplete(String str) {
        Intrinsics.checkNotNullParameter(str, "outFilePath");
        Log.d("OpusDecoder", "解码完成: ".concat(str));
        // Release errors are only logged, so each terminal callback still posts its result below.
        try {
            this.$manager.release();
        } catch (Throwable th) {
            Log.w("OpusDecoder", "manager.release error: " + th.getMessage());
        }
        // Delivery goes through mainHandler, so ResultCallback runs on that handler's thread
        // rather than on the decoder's callback thread.
        Handler handler = (Handler) OpusSession.mainHandler.getValue();
        final ResultCallback resultCallback = this.$result;
        // The output path is not passed on; the callback learns only that decoding finished.
        handler.post(new FlushRunnable(5, resultCallback));
    }

    @Override
    public void onError(final int i, final String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        Log.e("OpusDecoder", "解码错误: " + i + ", " + str);
        try {
            this.$manager.release();
        } catch (Throwable th) {
            Log.w("OpusDecoder", "manager.release error: " + th.getMessage());
        }
        Handler handler = (Handler) OpusSession.mainHandler.getValue();
        final ResultCallback resultCallback = this.$result;
        // Only the message reaches the callback; the numeric code i is logged but not forwarded.
        handler.post(new ErrorTask(1, resultCallback, str));
    }

    @Override
    public void onStart() {
        Log.d("OpusDecoder", "解码开始...");
    }
}
