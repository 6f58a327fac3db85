/*
 * Robolectric tests for how the shared RaasrManager reports RAASR upload results and errors. A
 * plugin whose event sink collects every map is started in the instance initializer; result fires
 * one SDK result and idles the main looper, since events are delivered there. The manager is
 * shared across tests, so tearDown puts back its upload flag, listener, order id and ready time.
 */
package app.speech;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import callbacks.ResultCallback;
import com.iflytek.sparkchain.core.raasr.RAASR;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speech.plugin.ItsResultListener;
import speech.plugin.SparkChainPlugin;

@RunWith(RobolectricTestRunner.class)
public class RaasrListenerTest {
  private final List<Map<String, Object>> events = new ArrayList<>();
  private final RaasrManager m = FontCompatBase.getRaasrManager();

  {
    SparkChainPlugin p = new SparkChainPlugin();
    p.eventSink = new ResultCallback() {
      public void success(Object r) { events.add((Map<String, Object>) r); }
      public void error(String c, String msg, Object d) { }
    };
    // Each test instance starts the manager again with a fresh listener tagged "raasr".
    m.start(new ItsResultListener(p, "raasr"));
  }

  @After
  public void tearDown() {
    m.uploading.set(false);
    m.listener = null;
    m.orderId = null;
    m.readyAt = 0;
  }

  /**
   * Any result ends the upload, whatever its outcome, and produces exactly one event.
   */
  private Map<String, Object> result(boolean uploading, String orderId, long estimate, String orderResult) {
    events.clear();
    m.uploading.set(uploading);
    m.raasr.callbacks.onResult(new RAASR.RaAsrResult(orderId, estimate, orderResult), null);
    shadowOf(getMainLooper()).idle();
    assertEquals(1, events.size());
    assertFalse(m.uploading.get());
    return events.get(0);
  }

  @Test
  public void uploadAckClampsEtaAndRoundsDelayUp() {
    Map<String, Object> e = result(true, "o1", -500, null);
    assertEquals("upload_ok", e.get("code"));
    // A negative estimate of -500 is reported as 0 ms, and the suggested delay is still 1 s.
    assertEquals(0L, e.get("etaMs"));
    assertEquals(1L, e.get("recommendDelaySec"));
    // 1900 ms becomes 2 s, so the delay is rounded up to whole seconds.
    assertEquals(2L, result(true, "o2", 1900, null).get("recommendDelaySec"));
    // A very large negative estimate is reported as -1 rather than 0.
    assertEquals(-1L, result(true, "o3", Long.MIN_VALUE / 2, null).get("etaMs"));
  }

  @Test
  public void nullOrderIdOrTextAreErrorsAndSdkErrorEndsUpload() {
    // An upload answer without an order id reports -100.
    assertEquals(-100, result(true, null, 0, null).get("errCode"));
    assertEquals(-10, result(false, "o", 0, null).get("errCode"));
    // Outside an upload, missing text or text with an empty lattice both report -10.
    assertEquals(-10, result(false, "o", 0, "{\"lattice\":[]}").get("errCode"));
    m.uploading.set(true);
    m.listener = null;
    m.raasr.callbacks.onError(new RAASR.RaAsrError(7, "x", "o", 1), null);
    // An SDK error ends the upload even when no listener is set.
    assertFalse(m.uploading.get());
  }
}
