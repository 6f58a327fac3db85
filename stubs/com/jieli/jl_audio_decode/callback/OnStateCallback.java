// Stand-in for the unserved JieLi decoder library (com.jieli.jl_audio_decode); the decoding
// itself is done by the pure-Java Opus library Concentus (io.github.jaredmdobson:concentus).
package com.jieli.jl_audio_decode.callback;

/**
 * Events of one file decode of {@link com.jieli.jl_audio_decode.opus.OpusManager#decodeFile}.
 * Every method is called synchronously, on the thread that called decodeFile; onStart is followed
 * by exactly one of onComplete or onError.
 */
public interface OnStateCallback {
    void onStart();

    /** The whole file was decoded and written to {@code outFilePath}. */
    void onComplete(String outFilePath);

    /** The decode failed; {@code code} is one of the OpusManager.ERROR_* constants. */
    void onError(int code, String message);
}
