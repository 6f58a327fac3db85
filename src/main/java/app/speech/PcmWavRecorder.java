/*
 * Collects the raw PCM passed to append into one in-memory buffer and saves each burst as a
 * timestamped WAV file under outputDir. append records activity and arms one IdleFlushTask on the
 * single-thread executor. That task, or flushNow, drains the buffer under lock and then calls
 * writeWav outside it. The lock guards pcmBuffer, pendingStartMs, lastActivityMs and flushFuture,
 * while enabled and outputDir are volatile and read without it.
 */
package app.speech;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class PcmWavRecorder {
    public static final long IDLE_FLUSH_MS = 1000;
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
    /**
     * Holds every chunk appended since the last drain and is only touched while holding lock.
     */
    public static final ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static final Object lock = new Object();
    /**
     * At most one idle timer is kept here; null means none is armed, so the next append schedules
     * one.
     */
    public static ScheduledFuture flushFuture = null;
    /**
     * Wall-clock time of the first chunk in the current burst, 0 after a drain; writeWav turns it
     * into the file name.
     */
    public static long pendingStartMs = 0;
    /**
     * Time of the newest chunk; IdleFlushTask measures idleness from it.
     */
    public static long lastActivityMs = 0;
    public static volatile boolean enabled = false;
    public static volatile File outputDir = null;

    // Prepends a 44-byte WAV header for 16 kHz, mono, 16-bit PCM.
    public static byte[] wrapPcmAsWav(byte[] data) {
        int dataLen = data.length;
        // Example: 3200 bytes of PCM give a 3244-byte array whose RIFF size field holds 3236 (file
        // length minus the 8 bytes before it) and whose data size field holds 3200.
        ByteBuffer buffer = ByteBuffer.allocate(dataLen + 44).order(ByteOrder.LITTLE_ENDIAN);
        Charset charset = kotlin.text.Charsets.UTF_8;
        buffer.put("RIFF".getBytes(charset));
        buffer.putInt(36 + dataLen);
        buffer.put("WAVE".getBytes(charset));
        buffer.put("fmt ".getBytes(charset));
        buffer.putInt(16);
        buffer.putShort((short) 1);
        buffer.putShort((short) 1);
        buffer.putInt(16000);
        // Byte rate is sample rate times block align, 16000 × 2 = 32000, and the 2 that follows is
        // the block align for one 16-bit channel.
        buffer.putInt(32000);
        buffer.putShort((short) 2);
        buffer.putShort((short) 16);
        buffer.put("data".getBytes(charset));
        buffer.putInt(dataLen);
        buffer.put(data);
        return buffer.array();
    }

    public static void flushNow(String reason) {
        PendingPcm pending;
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            Future scheduledFuture = flushFuture;
            if (scheduledFuture != null) {
                // cancel(false) does not interrupt a task that is already running; if nothing was
                // appended meanwhile, that task then finds the buffer empty and returns.
                scheduledFuture.cancel(false);
            }
            flushFuture = null;
            pending = drainPending();
        }
        // The file is written after the lock is released, so appends from other threads are not
        // held up by disk I/O.
        writeWav(pending, reason);
    }

    /**
     * Buffers PCM on its way to RTASR while recording is enabled. The WAV is written once no audio
     * has come for IDLE_FLUSH_MS, or on flushNow.
     */
    public static void append(byte[] data) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // Only the first chunk after a drain sets the start time, so the file stamp marks the
            // start of the burst rather than its end.
            if (pendingStartMs == 0) {
                pendingStartMs = now;
            }
            lastActivityMs = now;
            pcmBuffer.write(data, 0, data.length);
            // Later chunks do not reschedule the timer; IdleFlushTask reads lastActivityMs instead
            // and pushes itself back.
            if (flushFuture == null) {
                scheduleIdleFlush(IDLE_FLUSH_MS);
            }
        }
    }

    /**
     * Callers must hold lock, as append and IdleFlushTask do, because flushFuture is read and
     * replaced here with no locking of its own.
     */
    public static void scheduleIdleFlush(long delay) {
        Future scheduledFuture = flushFuture;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
        // A delay below 1 ms, such as 0 or a negative remainder, is raised to 1.
        flushFuture = executor.schedule(new IdleFlushTask(), delay >= 1 ? delay : 1, TimeUnit.MILLISECONDS);
    }

    public static PendingPcm drainPending() {
        // Returns null on an empty buffer; callers must hold lock.
        if (pcmBuffer.size() == 0) {
            return null;
        }
        byte[] bytes = pcmBuffer.toByteArray();
        // Falls back to the drain time when no start time was recorded.
        long startMs = pendingStartMs > 0 ? pendingStartMs : System.currentTimeMillis();
        pcmBuffer.reset();
        pendingStartMs = 0;
        // Zeroing both stamps makes the next append open a new burst.
        lastActivityMs = 0;
        return new PendingPcm(bytes, startMs);
    }

    public static void writeWav(PendingPcm pending, String reason) {
        // A null or empty drain and a missing outputDir end here without writing anything.
        if (pending == null || pending.bytes.length == 0) {
            return;
        }
        File dir = outputDir;
        if (dir == null) {
            return;
        }
        // Any failure, whether creating the directory or writing the file, is logged and
        // swallowed, so it never reaches the executor or the flushNow caller.
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The shared formatter is not thread-safe, and idle and direct flushes run on
            // different threads.
            String stamp;
            synchronized (fileNameFormat) {
                stamp = fileNameFormat.format(new Date(pending.startedAtMs));
            }
            File destFile = new File(dir, "rtasr_" + stamp + ".wav");
            kotlin.io.FilesKt.writeBytes(destFile, wrapPcmAsWav(pending.bytes));
            Log.i("DebugRtasrPcmRecorder", "wrote " + destFile.getAbsolutePath() + ", pcm=" + pending.bytes.length + ", reason=" + reason);
        } catch (Throwable e) {
            Log.e("DebugRtasrPcmRecorder", "write wav failed: " + e.getMessage(), e);
        }
    }
}
