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
public final class OpusDecoder$startDecodeStream$1 implements OnDecodeStreamCallback {
    public final OpusManager manager;

    public OpusDecoder$startDecodeStream$1(OpusManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(String str) {
        Log.d("OpusDecoder", "流式解码已完成: " + str + " (type=" + OpusSession.streamType + ")");
        // Both terminal callbacks clear streamStarted and release the session, so writeAudio
        // returns false until a new stream starts; a stream started since is left alone.
        if (OpusSession.decoder != this.manager) {
            return;
        }
        OpusSession.streamStarted = false;
        OpusSession.release();
    }

    @Override
    public void onDecodeStream(byte[] bArr) {
        Intrinsics.checkNotNullParameter(bArr, "data");
        try {
            StreamWriter streamCallback = OpusSession.streamCallback;
            // A missing writer counts as -1, and any nonzero status is only logged; the decoded
            // chunk is dropped, not retried.
            int intValue = streamCallback != null ? ((Number) streamCallback.write(bArr)).intValue() : -1;
            if (intValue != 0) {
                Log.w("OpusDecoder", "写入 SparkChain 失败: " + intValue);
            }
        } catch (Throwable th) {
            Log.e("OpusDecoder", "回调处理异常: " + th.getMessage(), th);
        }
    }

    @Override
    public void onError(int i9, String str) {
        Log.e("OpusDecoder", "流式解码错误: " + i9 + ", " + str + " (type=" + OpusSession.streamType + ")");
        if (OpusSession.decoder != this.manager) {
            return;
        }
        OpusSession.streamStarted = false;
        OpusSession.release();
    }

    @Override
    public void onStart() {
        Log.d("OpusDecoder", "流式解码已开始 (type=" + OpusSession.streamType + ")");
        // writeAudio rejects input until this becomes true.
        OpusSession.streamStarted = true;
    }
}
