/*
 * Keeps a single process-wide streaming Opus decoder in static fields and controls its lifecycle.
 * startStream releases any existing decoder, records the type and writer, then starts a new
 * OpusManager with a StreamDecodeCallback bound to it. streamStarted turns true only when that
 * callback reports start, so writeAudio refuses data until then. stopStream either stops a started
 * stream and hands the decoder to a delayed task, or releases it at once. decodeFile uses its own
 * OpusManager on each call and touches none of the static state.
 */
package com.bralano.eng.audio;

import tasks.FlushRunnable;

import providers.ConstantProvider;

import base.LazyHandler;

import stream.StreamWriter;

import callbacks.ResultCallback;

import android.os.Handler;
import android.util.Log;

import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OpusOption;

/**
 * Opus 流式解码的全局状态，以及解码流的启动、写入、停止与释放。
 */
public final class OpusSession {
    public static OpusManager decoder = null;
    /**
     * Written by decoder callbacks and by methods that are not synchronized, and read without a
     * lock in writeAudio, so volatile makes each change visible across threads.
     */
    public static volatile boolean streamStarted = false;
    public static int streamType;
    public static StreamWriter streamCallback = null;
    public static final OpusSession instance = new OpusSession();
    public static final LazyHandler mainHandler;

    static {
        mainHandler = new LazyHandler(new ConstantProvider(2));
    }

    private OpusSession() {
    }

    /**
     * Static and not synchronized; the finally block clears decoder and streamStarted even if the
     * manager's release throws.
     */
    public static void release() {
        try {
            OpusManager currentDec = decoder;
            if (currentDec != null) {
                currentDec.release();
            }
        } catch (Throwable th) {
            Log.w("OpusDecoder", "release error: " + th.getMessage());
        } finally {
            decoder = null;
            streamStarted = false;
        }
    }

    public static boolean writeAudio(byte[] data) {
        // The field is read once into a local so the null check and the write use the same manager
        // even if release runs at the same time.
        OpusManager currentDec = decoder;
        if (currentDec == null || !streamStarted) {
            return false;
        }
        try {
            currentDec.writeAudioStream(data);
            return true;
        } catch (Exception e) {
            Log.e("OpusDecoder", "writeAudioStream 异常: " + e.getMessage(), e);
            return false;
        }
    }

    public final synchronized boolean startStream(final int type, final StreamWriter streamWriter) {
        // A leftover decoder is released first, so at most one stream decoder is held in the
        // field.
        if (decoder != null) {
            Log.w("OpusDecoder", "decoder exists (isStreamStarted=" + streamStarted + "), force release then retry");
            release();
        }
        streamType = type;
        streamCallback = streamWriter;
        // The field is assigned before startDecodeStream so that the callback's identity check
        // against OpusSession.decoder matches this manager.
        final OpusManager manager = decoder = new OpusManager();
        try {
            manager.startDecodeStream(new OpusOption(), new StreamDecodeCallback(manager));

            // True means only that the start request was accepted; streamStarted stays false until
            // onStart fires.
            return true;
        } catch (Exception e) {
            Log.e("OpusDecoder", "startDecodeStream 异常: " + e.getMessage(), e);
            streamStarted = false;
            // Clears the failed manager from the field so the next startStream does not try to
            // release it again.
            release();
            return false;
        }
    }

    /**
     * Decodes a file of Opus packets into a PCM file; the result answers true or DECODE_ERROR on
     * the main thread.
     */
    public final void decodeFile(String inPath, String outPath, ResultCallback result) {
        OpusManager manager = new OpusManager();
        manager.decodeFile(inPath, outPath, new OpusOption(), new FileDecodeCallback(manager, result));
    }

    public final synchronized void stopStream() {
        final OpusManager currentDec = decoder;
        if (currentDec == null) {
            return;
        }
        // Read once so the branch taken matches the state at entry.
        final boolean started = streamStarted;

        try {
            if (started) {
                // 停止后延迟 1500ms 交给 FlushRunnable 处理该解码器
                currentDec.stopDecodeStream();
                final Handler handler = (Handler) mainHandler.getValue();
                // In this path the decoder field is not nulled here, so a later startStream will
                // see it and release it before creating a new one.
                final Runnable delayRelease = new FlushRunnable(4, currentDec);
                handler.postDelayed(delayRelease, 1500L);
            } else {
                Log.w("OpusDecoder", "stopDecodeStream: not started yet, direct release");
                release();
            }
        } catch (Exception e) {
            Log.e("OpusDecoder", "stopDecodeStream error: " + e.getMessage(), e);
            release();
        } finally {
            // Runs on every path, so writeAudio rejects data as soon as stopStream returns.
            streamStarted = false;
        }
    }
}
