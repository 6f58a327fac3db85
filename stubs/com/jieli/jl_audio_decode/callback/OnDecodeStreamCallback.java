// Stand-in for the unserved JieLi decoder library (com.jieli.jl_audio_decode); the decoding
// itself is done by the pure-Java Opus library Concentus (io.github.jaredmdobson:concentus).
package com.jieli.jl_audio_decode.callback;

/**
 * Events of one decode stream of {@link com.jieli.jl_audio_decode.opus.OpusManager}. Every method
 * is called synchronously, on the thread that called the manager.
 */
public interface OnDecodeStreamCallback {
    /** The stream is running; writes are accepted from now on. */
    void onStart();

    /** One decoded packet: 16-bit little-endian signed PCM (samples interleaved if stereo). */
    void onDecodeStream(byte[] pcm);

    /** The stream was stopped; {@code path} is always null for a stream. */
    void onComplete(String path);

    /** The stream failed and has ended; no other call follows. */
    void onError(int code, String message);
}
