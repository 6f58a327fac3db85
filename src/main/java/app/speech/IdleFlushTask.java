/*
 * Runs on the recorder's single executor thread as the idle timer for buffered PCM, holding
 * PcmWavRecorder.lock while it decides. An empty buffer just clears flushFuture. If the last chunk
 * arrived less than IDLE_FLUSH_MS ago, it reschedules itself for the remainder; for example,
 * activity 400 ms back gives a 600 ms delay. Otherwise it drains the buffer and writes the WAV
 * after releasing the lock.
 */
package app.speech;

public final class IdleFlushTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        PendingPcm pending;
        long now;
        if (!PcmWavRecorder.enabled) {
            return;
        }
        now = System.currentTimeMillis();
        Object obj = PcmWavRecorder.lock;
        synchronized (obj) {
            if (PcmWavRecorder.pcmBuffer.size() == 0) {
                PcmWavRecorder.flushFuture = null;
                return;
            }
            long sinceLast = now - PcmWavRecorder.lastActivityMs;
            if (sinceLast < PcmWavRecorder.IDLE_FLUSH_MS) {
                // Not idle long enough yet; check again when the remaining time has passed.
                PcmWavRecorder.scheduleIdleFlush(PcmWavRecorder.IDLE_FLUSH_MS - sinceLast);
                return;
            }
            PcmWavRecorder.flushFuture = null;
            pending = PcmWavRecorder.drainPending();
        }
        PcmWavRecorder.writeWav(pending, "idle");
    }
}
