/*
 * Robolectric tests for PcmWavRecorder's static state: the WAV header built around 16 kHz mono
 * 16-bit PCM, the idle flush that waits for a quiet second, and the enabled switch. Each test runs
 * against the real shared buffer, timestamps and scheduled future, so reset clears them before and
 * after every test.
 */
package app.speech;

import static app.speech.PcmWavRecorder.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Future;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PcmWavRecorderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The fields are shared with the flush task, so they are cleared under lock, and a pending flush
   * is cancelled before it can write into the next test.
   */
  @Before
  @After
  public void reset() {
    enabled = false;
    outputDir = null;
    synchronized (lock) {
      if (flushFuture != null) {
        flushFuture.cancel(false);
      }
      flushFuture = null;
      pcmBuffer.reset();
      pendingStartMs = lastActivityMs = 0;
    }
  }

  /**
   * Asserts that exactly one file was written and returns its bytes.
   */
  private byte[] onlyFile() throws Exception {
    File[] files = outputDir.listFiles();
    assertEquals(1, files.length);
    return Files.readAllBytes(files[0].toPath());
  }

  @Test
  public void wavHeaderDescribes16kMonoPcm() {
    byte[] wav = wrapPcmAsWav(new byte[] {1, 2, 3, 4});
    ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
    // A 44-byte header plus the 4 PCM bytes gives 48.
    assertEquals(48, wav.length);
    assertEquals("RIFF|WAVEfmt |data", new String(wav, 0, 4) + "|" + new String(wav, 8, 8) + "|" + new String(wav, 36, 4));
    // RIFF size 40 is 48 minus 8; the byte rate 32000 is 16000 Hz times 1 channel times 2 bytes;
    // the data size is 4.
    assertEquals(List.of(40, 16, 16000, 32000, 4), List.of(b.getInt(4), b.getInt(16), b.getInt(24), b.getInt(28), b.getInt(40)));
    assertEquals(List.of(1, 1, 2, 16), List.of((int) b.getShort(20), (int) b.getShort(22), (int) b.getShort(32), (int) b.getShort(34)));
    // The PCM bytes follow the header unchanged, so the last byte is the last input byte.
    assertEquals(4, wav[47]);
  }

  @Test
  public void idleFlushWaitsForAQuietSecond() throws Exception {
    outputDir = tmp.getRoot();
    enabled = true;
    append(new byte[] {1, 2});
    // append scheduled a flush; keep it to check that a new one replaces it.
    Future<?> first = flushFuture;
    // Run at once, the task finds activity too recent, writes nothing and schedules itself again.
    new IdleFlushTask().run();
    assertEquals(0, outputDir.list().length);
    assertNotNull(flushFuture);
    assertNotSame(first, flushFuture);
    synchronized (lock) {
      // Moving the last activity 2000 ms back makes the next run see a quiet second.
      lastActivityMs -= 2000;
    }
    new IdleFlushTask().run();
    assertArrayEquals(wrapPcmAsWav(new byte[] {1, 2}), onlyFile());
    // A flush writes the whole buffer as one WAV file, empties the buffer and clears the future.
    assertNull(flushFuture);
    assertEquals(0, pcmBuffer.size());
  }

  @Test
  public void disabledRecorderWritesNothingAndFlushNowWritesAtOnce() throws Exception {
    outputDir = tmp.getRoot();
    enabled = true;
    append(new byte[] {1, 2});
    enabled = false;
    synchronized (lock) {
      lastActivityMs -= 2000;
    }
    // While disabled, append ignores new data, so {3} never reaches the file.
    append(new byte[] {3});
    flushNow("test");
    new IdleFlushTask().run();
    // Neither flushNow nor the idle task writes anything while disabled, and the buffered {1, 2}
    // is kept.
    assertEquals(0, outputDir.list().length);
    enabled = true;
    flushNow("test");
    assertNull(flushFuture);
    // Once enabled again, flushNow writes at once without waiting for quiet, and clears the
    // scheduled flush.
    assertArrayEquals(wrapPcmAsWav(new byte[] {1, 2}), onlyFile());
  }
}
