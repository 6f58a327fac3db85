package tasks;

import com.bralano.eng.audio.FileDecodeCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;

import app.speech.SparkItsManager;
import app.speech.TtsManager;
import callbacks.ResultCallback;

/**
 * Posted work chosen by kind: 4 releases an OpusManager, 5 answers a decode with success, 8 sends
 * the ITS manager's finished sentences, 9 flushes all text the TTS manager holds.
 */
public final class FlushRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FlushRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((OpusManager) target).release();
                break;
            case 5:
                FileDecodeCallback.deliverSuccess((ResultCallback) target);
                break;
            case 8:
                ((SparkItsManager) target).flushCompletedSentences();
                break;
            case 9:
                // While flushing, sendPending sends the whole buffer and the last result keeps
                // status 2.
                TtsManager tts = (TtsManager) target;
                tts.flushing.set(true);
                tts.sendPending();
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
