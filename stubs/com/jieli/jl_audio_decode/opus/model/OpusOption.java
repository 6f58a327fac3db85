// Stand-in for the unserved JieLi decoder library (com.jieli.jl_audio_decode); the decoding
// itself is done by the pure-Java Opus library Concentus (io.github.jaredmdobson:concentus).
package com.jieli.jl_audio_decode.opus.model;

/**
 * How the Opus input is framed. The input is a plain run of raw Opus packets, all exactly
 * {@code packetSize} bytes long, with no container, length prefix or header: this is what a CBR
 * encoder gives, e.g. 16 kbit/s with 20 ms frames makes 16000 * 0.020 / 8 = 40 bytes a packet,
 * each decoding to 320 samples (640 bytes of 16-bit PCM) at 16 kHz mono.
 */
public class OpusOption {
    /** Decoder output rate in Hz: 8000, 12000, 16000, 24000 or 48000. */
    public int sampleRate = 16000;
    /** Decoder output channels: 1 or 2. */
    public int channel = 1;
    /** Bytes in each Opus packet of the input. */
    public int packetSize = 40;

    public OpusOption() {
    }
}
