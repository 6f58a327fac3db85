/*
 * Ties stream decoder events to the one OpusManager the callback was created with. onStart is the
 * only place that sets OpusSession.streamStarted to true, which is what lets writeAudio accept
 * data. Each decoded chunk goes to the writer stored in OpusSession.streamCallback, and failures
 * there are logged but never stop decoding.
 */
package com.bralano.eng.audio;

import stream.StreamWriter;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;

/**
 * Opus 流式解码回调：把解码出的数据交给 [OpusSession.streamCallback]，
 * 并维护 [OpusSession.streamStarted] 状态。
 */
public final class StreamDecodeCallback implements OnDecodeStreamCallback {
    public final OpusManager manager;

    public StreamDecodeCallback(OpusManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(String path) {
        Log.d("OpusDecoder", "流式解码已完成: " + path + " (type=" + OpusSession.streamType + ")");
        // Both terminal callbacks clear streamStarted and release the session, so writeAudio
        // returns false until a new stream starts; a stream started since is left alone.
        if (OpusSession.decoder != this.manager) {
            return;
        }
        OpusSession.streamStarted = false;
        OpusSession.release();
    }

    @Override
    public void onDecodeStream(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            StreamWriter streamCallback = OpusSession.streamCallback;
            // With no writer the status becomes -1, so the missing writer is logged as a failed
            // write; any non-zero status counts as failure.
            int status = streamCallback != null ? streamCallback.write(data) : -1;
            if (status != 0) {
                Log.w("OpusDecoder", "写入 SparkChain 失败: " + status);
            }
        } catch (Throwable th) {
            Log.e("OpusDecoder", "回调处理异常: " + th.getMessage(), th);
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.e("OpusDecoder", "流式解码错误: " + code + ", " + message + " (type=" + OpusSession.streamType + ")");
        if (OpusSession.decoder != this.manager) {
            return;
        }
        OpusSession.streamStarted = false;
        OpusSession.release();
    }

    @Override
    public void onStart() {
        Log.d("OpusDecoder", "流式解码已开始 (type=" + OpusSession.streamType + ")");
        // No identity check is made here, so a start event from any manager sets the shared flag.
        OpusSession.streamStarted = true;
    }
}
