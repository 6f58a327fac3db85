/*
 * Checks the dictation manager's start and write guards and the options it hands to the engine.
 * writeAudio refuses audio before any engine exists, and startAsr refuses a second start while one
 * is active. A partial result leaves the session running. tearDown stops the stream, releases the
 * shared Opus session and restores the static API type that a test may change.
 */
package app.speech;

import static com.iflytek.sparkchain.core.common.ApiType.*;
import static org.junit.Assert.*;

import com.bralano.eng.audio.OpusSession;
import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.common.ApiType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparkChainAsrManagerTest {
  /**
   * Captured when the instance is built, so tearDown can put back the static SparkConfig.apiType
   * that the second test overwrites.
   */
  private final ApiType savedType = SparkConfig.apiType;
  private final SparkChainAsrManager m = new SparkChainAsrManager();

  @After
  public void tearDown() {
    m.stopAsrStream(true);
    OpusSession.release();
    SparkConfig.apiType = savedType;
  }

  @Test
  public void oneDictationAtATimeNotEndedByPartialResult() {
    assertEquals(-1, m.writeAudio(new byte[2]));
    // With an engine present but not started, an empty buffer yields 0, not the 9 this engine's
    // write would return.
    m.asr = new ASR() { public int write(byte[] b) { return 9; } };
    assertEquals(0, m.writeAudio(new byte[0]));
    assertEquals(0, m.startAsr(1000, "t", "cn"));
    // A second start while the first session is active is refused with -2.
    assertEquals(-2, m.startAsr(1000, "u", "cn"));
    // Status 1 is a partial result, so the session must stay running.
    m.asr.callbacks.onResult(new ASR.ASRResult(1, "a"), null);
    assertTrue(m.running);
  }

  @Test
  public void emptyTagBecomesTimeAndEnglishIsNotAddedTwice() {
    SparkConfig.apiType = TYPE_CH;
    long before = System.currentTimeMillis();
    // An empty tag is replaced by the current time in milliseconds, which is why the tag is
    // checked against the clock before and after.
    m.startAsr(1000, "", "cn");
    long tag = Long.parseLong(m.activeTag);
    assertTrue(tag >= before && tag <= System.currentTimeMillis());
    assertEquals(m.activeTag, m.asr.usrTag);
    m.stopAsrStream(true);
    m.startAsr(1000, "t", "en");
    // For "en" the ln value is plain "en"; a "cn" start gets "cn|en" instead, so English is not
    // appended twice.
    assertEquals("en", m.asr.params.get("ln"));
    m.stopAsrStream(true);
    // Under TYPE_SG there is no ln parameter, and the code goes into language instead.
    SparkConfig.apiType = TYPE_SG;
    m.startAsr(1000, "t", "ja");
    assertNull(m.asr.params.get("ln"));
    assertEquals("ja", m.asr.params.get("language"));
  }
}
