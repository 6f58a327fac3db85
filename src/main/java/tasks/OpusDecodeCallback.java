package tasks;

import java.util.Arrays;

import app.speech.RtasrManager;
import app.speech.SparkChainAsrManager;
import stream.StreamWriter;

/**
 * Hands decoded PCM on, chosen by kind: 1 to the ASR manager, 2 to RTASR in whole frames.
 */
public final class OpusDecodeCallback implements StreamWriter {
    public final int kind;
    public final Object target;

    public OpusDecodeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Integer write(byte[] data) {
        if (kind == 1) {
            return ((SparkChainAsrManager) target).writeAudio(data);
        }
        return writeFrames((RtasrManager) target, data);
    }

    /**
     * Returns -1 while RTASR is not ready. PCM is collected in pcmBuffer and written in frames of
     * frameSize bytes; the remainder waits for the next call. The first nonzero write result ends
     * the call and is returned.
     */
    private static int writeFrames(RtasrManager manager, byte[] data) {
        if (!manager.ready.get()) {
            return -1;
        }
        int ret = 0;
        synchronized (manager.pcmBuffer) {
            manager.pcmBuffer.write(data, 0, data.length);
            byte[] pending = manager.pcmBuffer.toByteArray();
            int whole = pending.length - pending.length % manager.frameSize;
            manager.pcmBuffer.reset();
            manager.pcmBuffer.write(pending, whole, pending.length - whole);
            for (int offset = 0; offset < whole && ret == 0; offset += manager.frameSize) {
                ret = manager.write(Arrays.copyOfRange(pending, offset, offset + manager.frameSize));
            }
        }
        return ret;
    }
}
