package tasks;

import com.bralano.eng.audio.FileDecodeCallback;
import com.iflytek.sparkchain.core.its.ITS;

import app.speech.SparkItsManager;
import callbacks.ResultCallback;
import speech.plugin.ItsResultListener;

/**
 * Work that carries one text, chosen by kind: 1 answers a decode with the error message, 4 sends a
 * finished piece to the ITS manager's engine for translation.
 */
public final class ErrorTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String text;

    public ErrorTask(int kind, Object target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public void run() {
        if (kind == 1) {
            FileDecodeCallback.deliverError((ResultCallback) target, text);
            return;
        }
        SparkItsManager manager = (SparkItsManager) target;
        ITS its;
        synchronized (manager) {
            its = manager.its;
        }
        // A piece queued before stopItsStream finds no engine and is dropped.
        if (its == null) {
            return;
        }
        int ret = its.aRun(text);
        ItsResultListener resultSink = manager.resultSink;
        if (ret != 0 && resultSink != null) {
            resultSink.onError(ret, "ITS aRun failed");
        }
    }
}
