// Stand-in for the unserved JieLi decoder library (com.jieli.jl_audio_decode); the decoding
// itself is done by the pure-Java Opus library Concentus (io.github.jaredmdobson:concentus).
package com.jieli.jl_audio_decode.opus;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.opus.model.OpusOption;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Decodes fixed-size Opus packets (see {@link OpusOption}) to 16-bit little-endian PCM, either as
 * a stream fed by {@link #writeAudioStream} or from a file with {@link #decodeFile}. Every
 * callback runs synchronously on the calling thread; the stream methods hold this manager's lock
 * while they run, so a callback may call {@link #release} or {@link #stopDecodeStream}.
 */
public class OpusManager {
    /** The option was refused: packetSize not positive, or a sample rate or channel count Opus lacks. */
    public static final int ERROR_OPTION = 1;
    /** The input file is missing or cannot be read. */
    public static final int ERROR_READ = 2;
    /** The input file's length is not a whole number of packets. */
    public static final int ERROR_LENGTH = 3;
    /** Concentus refused a packet. */
    public static final int ERROR_DECODE = 4;
    /** The output file cannot be written. */
    public static final int ERROR_WRITE = 5;

    /** The longest Opus packet lasts 120 ms. */
    private static final int MAX_PACKET_MS = 120;

    private OnDecodeStreamCallback callback;
    private OpusDecoder decoder;
    private int channels;
    private short[] pcm;
    private byte[] packet;
    private int packetFill;

    public OpusManager() {
    }

    /**
     * Starts a stream and calls onStart, or onError(ERROR_OPTION, ...) if the option is refused.
     *
     * @throws IllegalStateException if a stream is already running
     */
    public synchronized void startDecodeStream(OpusOption option, OnDecodeStreamCallback callback) {
        Objects.requireNonNull(option, "option");
        Objects.requireNonNull(callback, "callback");
        if (decoder != null) {
            throw new IllegalStateException("a decode stream is already running");
        }
        OpusDecoder newDecoder;
        try {
            newDecoder = newDecoder(option);
        } catch (OpusException | IllegalArgumentException e) {
            callback.onError(ERROR_OPTION, "invalid option: " + describe(e));
            return;
        }
        this.callback = callback;
        this.decoder = newDecoder;
        this.channels = option.channel;
        this.pcm = newPcmBuffer(option);
        this.packet = new byte[option.packetSize];
        this.packetFill = 0;
        callback.onStart();
    }

    /**
     * Buffers {@code data} and decodes every whole packet, handing its PCM to onDecodeStream. A
     * packet Concentus refuses ends the stream with onError(ERROR_DECODE, ...); the rest of
     * {@code data} is then dropped.
     *
     * @throws IllegalStateException if no stream is running
     */
    public synchronized void writeAudioStream(byte[] data) {
        Objects.requireNonNull(data, "data");
        OpusDecoder current = decoder;
        if (current == null) {
            throw new IllegalStateException("no decode stream is running");
        }
        int offset = 0;
        // A callback may end (or end and restart) the stream; the rest of data is then dropped.
        while (offset < data.length && decoder == current) {
            int count = Math.min(data.length - offset, packet.length - packetFill);
            System.arraycopy(data, offset, packet, packetFill, count);
            offset += count;
            packetFill += count;
            if (packetFill == packet.length) {
                packetFill = 0;
                OnDecodeStreamCallback streamCallback = callback;
                byte[] out;
                try {
                    out = decodePacket(current, packet, 0, packet.length, pcm, channels);
                } catch (OpusException | RuntimeException e) {
                    release();
                    streamCallback.onError(ERROR_DECODE, "packet refused: " + describe(e));
                    return;
                }
                streamCallback.onDecodeStream(out);
            }
        }
    }

    /** Ends the stream, dropping a partial packet, and calls onComplete(null); no-op if none runs. */
    public synchronized void stopDecodeStream() {
        OnDecodeStreamCallback streamCallback = callback;
        if (streamCallback == null) {
            return;
        }
        release();
        streamCallback.onComplete(null);
    }

    /** Ends any stream without a callback and frees its buffers; safe to call at any time. */
    public synchronized void release() {
        callback = null;
        decoder = null;
        pcm = null;
        packet = null;
        packetFill = 0;
    }

    /**
     * Decodes the packets in {@code inFilePath} and writes their PCM to {@code outFilePath}, all
     * on the calling thread: onStart, then onComplete(outFilePath) or onError(ERROR_*, ...). On a
     * read, length or decode error nothing is written. Independent of any running stream.
     */
    public void decodeFile(String inFilePath, String outFilePath, OpusOption option, OnStateCallback callback) {
        Objects.requireNonNull(inFilePath, "inFilePath");
        Objects.requireNonNull(outFilePath, "outFilePath");
        Objects.requireNonNull(option, "option");
        Objects.requireNonNull(callback, "callback");
        callback.onStart();
        OpusDecoder fileDecoder;
        try {
            fileDecoder = newDecoder(option);
        } catch (OpusException | IllegalArgumentException e) {
            callback.onError(ERROR_OPTION, "invalid option: " + describe(e));
            return;
        }
        byte[] input;
        try {
            input = Files.readAllBytes(Path.of(inFilePath));
        } catch (IOException | InvalidPathException e) {
            callback.onError(ERROR_READ, "cannot read input: " + describe(e));
            return;
        }
        int size = option.packetSize;
        if (input.length % size != 0) {
            callback.onError(ERROR_LENGTH, inFilePath + " has " + input.length
                    + " bytes, not a whole number of " + size + "-byte packets");
            return;
        }
        short[] filePcm = newPcmBuffer(option);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += size) {
            try {
                output.writeBytes(decodePacket(fileDecoder, input, offset, size, filePcm, option.channel));
            } catch (OpusException | RuntimeException e) {
                callback.onError(ERROR_DECODE, "packet " + offset / size + " refused: " + describe(e));
                return;
            }
        }
        try {
            Files.write(Path.of(outFilePath), output.toByteArray());
        } catch (IOException | InvalidPathException e) {
            callback.onError(ERROR_WRITE, "cannot write output: " + describe(e));
            return;
        }
        callback.onComplete(outFilePath);
    }

    private static OpusDecoder newDecoder(OpusOption option) throws OpusException {
        if (option.packetSize <= 0) {
            throw new IllegalArgumentException("packetSize must be positive, was " + option.packetSize);
        }
        return new OpusDecoder(option.sampleRate, option.channel);
    }

    private static short[] newPcmBuffer(OpusOption option) {
        return new short[option.sampleRate / 1000 * MAX_PACKET_MS * option.channel];
    }

    private static byte[] decodePacket(OpusDecoder decoder, byte[] data, int offset, int length,
            short[] pcm, int channels) throws OpusException {
        int samples = decoder.decode(data, offset, length, pcm, 0, pcm.length / channels, false) * channels;
        byte[] out = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    private static String describe(Exception e) {
        String name = e.getClass().getSimpleName();
        return e.getMessage() != null ? name + ": " + e.getMessage() : name;
    }
}
