/*
 * Checks how the speech manager segments text and turns engine callbacks into events. The instance
 * initializer routes the plug-in's event sink into events, through a listener tagged "tts". send
 * runs sendPending on a fresh manager and reports what the engine got and what stayed pending.
 * status feeds one result to the current engine and returns the status of the event it caused, or
 * null if it caused none.
 */
package app.speech;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import callbacks.ResultCallback;
import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTS;
import com.iflytek.sparkchain.core.tts.TTSCallbacks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speech.plugin.ItsResultListener;
import speech.plugin.SparkChainPlugin;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {
  private final List<Map<String, Object>> events = new ArrayList<>();
  private final TtsManager m = new TtsManager();

  {
    SparkChainPlugin p = new SparkChainPlugin();
    p.eventSink = new ResultCallback() {
      public void success(Object r) { events.add((Map<String, Object>) r); }
      public void error(String c, String msg, Object d) { }
    };
    m.listener = new ItsResultListener(p, "tts");
  }

  // "sent|kept", or null when nothing was sent.
  private static String send(String text, boolean busy) {
    TtsManager t = new TtsManager();
    t.busy.set(busy);
    t.pendingText.append(text);
    t.sendPending();
    // The engine is only created when something is sent, so a null engine means nothing went out.
    return t.engine == null ? null : t.engine.texts.get(0) + "|" + t.pendingText;
  }

  private Object status(String sid, int status) {
    int n = events.size();
    m.engine.callbacks.onResult(new TTS.TTSResult(sid, status, new byte[2], ""), null);
    return events.size() == n ? null : events.get(n).get("status");
  }

  @Test
  public void sendPendingSegmentsByLengthAndBreaks() {
    String s29 = "x".repeat(28) + ",";
    // 29 characters ending in a comma are held back, but one more character releases them up to
    // the comma and keeps "y". While busy is set, nothing is sent at all.
    assertNull(send(s29, false));
    assertEquals(s29 + "|y", send(s29 + "y", false));
    assertNull(send(s29 + "y", true));
    assertNull(send("xxxxxxxxxé,", false));
    assertEquals("xxxxxxxxxé,|y", send("xxxxxxxxxé,y", false));
    String a = "a".repeat(10), b = "b".repeat(10);
    // The cut falls after the last break, here the full stop, and the trailing ten a's stay
    // pending.
    assertEquals(a + "," + b + ".|" + a, send(a + "," + b + "." + a, false));
    // 50 characters with no break are held; a 51st sends the first 50.
    assertNull(send("x".repeat(50), false));
    assertEquals("x".repeat(50) + "|y", send("x".repeat(50) + "y", false));
  }

  @Test
  public void finalStatusIsReportedOnlyWhenFlushedEmpty() {
    m.speak("one");
    // The engine reports status 2, but the event says 1, because the manager is not flushing.
    assertEquals(1, status("s1", 2));
    m.pendingText.append("more");
    m.flushing.set(true);
    // With flushing set, sendPending sends "more" even though it has no break.
    m.sendPending();
    assertEquals("more", m.engine.texts.get(0));
    m.pendingText.append("x");
    // Text is still pending, so this final status is again reported as 1; the next one reports 2
    // once the test name's "flushed empty" holds.
    assertEquals(1, status("s3", 2));
    assertEquals(2, status("s4", 2));
  }

  @Test
  public void errorForCurrentTokenReportsAndCancels() {
    m.speak("one");
    TTSCallbacks old = m.engine.callbacks;
    m.speak("two");
    // An error arriving through the callbacks of the replaced engine yields no event; events ends
    // up holding only the code 10 error.
    old.onError(new TTS.TTSError(9, "stale", "s0"), null);
    OnlineTTS e = m.engine;
    m.pendingText.append("left");
    e.callbacks.onError(new TTS.TTSError(10, null, "s1"), null);
    // Events reach the sink through the main looper, so it must run before events is read.
    shadowOf(getMainLooper()).idle();
    // A null message is reported as "unknown".
    assertEquals(List.of(Map.of("type", "tts", "code", "error", "errCode", 10, "message", "unknown", "sid", "s1")), events);
    // An error for the current engine stops it, drops it, clears pending text and clears busy.
    assertTrue(e.stopped);
    assertNull(m.engine);
    assertEquals(0, m.pendingText.length());
    assertFalse(m.busy.get());
  }
}
