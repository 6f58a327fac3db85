/*
 * Handles the state events of one file decode. Start is only logged. Complete and error each
 * release the OpusManager the callback was built with, log any failure from that release instead
 * of rethrowing it, and then post a task carrying the ResultCallback to the Handler taken from
 * OpusSession.mainHandler. The static deliverSuccess and deliverError answer a ResultCallback
 * directly, with Boolean.TRUE or with the error code DECODE_ERROR, the message and null details.
 */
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
public final class FileDecodeCallback implements OnStateCallback {
    final OpusManager manager;
    final ResultCallback result;

    public FileDecodeCallback(OpusManager opusManager, ResultCallback resultCallback) {
        this.manager = opusManager;
        this.result = resultCallback;
    }

    public static void deliverError(ResultCallback resultCallback, String message) {
        failResult(resultCallback, message);
    }

    public static void deliverSuccess(ResultCallback resultCallback) {
        completeResult(resultCallback);
    }

    private static final void completeResult(ResultCallback resultCallback) {
        resultCallback.success(Boolean.TRUE);
    }

    private static final void failResult(ResultCallback resultCallback, String message) {
        resultCallback.error("DECODE_ERROR", message, null);
    }

    @Override
    public void onComplete(String outFilePath) {
        // Kotlin-style null check, so a null path throws before release runs and no result is
        // posted.
        Intrinsics.checkNotNullParameter(outFilePath, "outFilePath");
        Log.d("OpusDecoder", "解码完成: ".concat(outFilePath));
        // Release failures are caught so the result is still posted; without this a throwing
        // release would leave the caller with no answer.
        try {
            this.manager.release();
        } catch (Throwable th) {
            Log.w("OpusDecoder", "manager.release error: " + th.getMessage());
        }
        // The same lazily held Handler from OpusSession is used for both outcomes, so the result
        // is posted through one Handler whichever way the decode ends.
        Handler handler = (Handler) OpusSession.mainHandler.getValue();
        handler.post(new FlushRunnable(5, this.result));
    }

    @Override
    public void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.e("OpusDecoder", "解码错误: " + code + ", " + message);
        try {
            this.manager.release();
        } catch (Throwable th) {
            Log.w("OpusDecoder", "manager.release error: " + th.getMessage());
        }
        Handler handler = (Handler) OpusSession.mainHandler.getValue();
        // Only the message reaches the callback; the numeric code is logged but not forwarded.
        handler.post(new ErrorTask(1, this.result, message));
    }

    @Override
    public void onStart() {
        Log.d("OpusDecoder", "解码开始...");
    }
}
