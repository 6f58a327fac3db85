/*
 * Robolectric tests for RtasrManager: speaker ids taken from result JSON, start parameters chosen
 * by region and language, and the one-session rule with a fresh user tag per session. The shared
 * manager from FontFileUtils carries the last known speaker between calls, so the speaker checks
 * depend on their order; tearDown restores the global api type, drops the listener and resets the
 * manager.
 */
package app.speech;

import static android.os.Looper.getMainLooper;
import static com.iflytek.sparkchain.core.common.ApiType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import callbacks.ResultCallback;
import com.iflytek.sparkchain.core.common.ApiType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speech.plugin.RtasrCallbackFactory;
import speech.plugin.SparkChainPlugin;
import util.FontFileUtils;

@RunWith(RobolectricTestRunner.class)
public class RtasrManagerTest {
  private final ApiType savedType = SparkConfig.apiType;
  private final RtasrManager shared = FontFileUtils.getRtasrManager();

  @After
  public void tearDown() {
    SparkConfig.apiType = savedType;
    shared.listener = null;
    shared.reset();
  }

  /**
   * Builds result JSON whose only rl field, at cn.st.rt[0].ws[0].cw[0], holds the given raw JSON
   * value.
   */
  private static String cn(String rl) {
    return "{\"cn\":{\"st\":{\"rt\":[{\"ws\":[{\"cw\":[{\"rl\":" + rl + "}]}]}]}}}";
  }

  /**
   * Passes one result through a new RtasrListener, runs the main looper so the event arrives, and
   * returns its speaker field.
   */
  private Object speaker(String data) {
    List<Object> events = new ArrayList<>();
    SparkChainPlugin p = new SparkChainPlugin();
    p.eventSink = new ResultCallback() {
      public void success(Object r) { events.add(((Map<?, ?>) r).get("speaker")); }
      public void error(String c, String msg, Object d) { }
    };
    shared.listener = new RtasrCallbackFactory(p);
    new RtasrListener(shared).onResult(new RTASR.RtAsrResult(0, data, new RTASR.TransResult(0, "", "")), null);
    shadowOf(getMainLooper()).idle();
    assertEquals(1, events.size());
    return events.get(0);
  }

  @Test
  public void speakerComesFromRlOrStaysLastKnown() {
    assertEquals("3", speaker(cn("3")));
    // Leading whitespace is tolerated and a quoted "02" gives speaker "2".
    assertEquals("2", speaker(" " + cn("\"02\"")));
    // An rl of "0" keeps the previous speaker "2".
    assertEquals("2", speaker(cn("\"0\"")));
    assertEquals("2", speaker(cn("\" \"")));
    // Text that isn't JSON, and truncated JSON, both keep the last known speaker.
    assertEquals("2", speaker("rl 5"));
    assertEquals("2", speaker("{\"cn\":{\"rl\":5"));
    // A non-numeric id such as "A" is taken as it is.
    assertEquals("A", speaker(cn("\"A\"")));
  }

  /**
   * A fresh manager is started under the given api type so its engine's parameter map can be
   * inspected.
   */
  private static Map<String, Object> params(ApiType type, String lang) {
    SparkConfig.apiType = type;
    RtasrManager m = new RtasrManager();
    assertEquals(0, m.start(new RtasrConfig(lang, 1)));
    return m.rtasr.params;
  }

  @Test
  public void startParamsDependOnRegionAndLanguage() {
    // In the TYPE_SG region, Cantonese is sent as zh_cn with a cantonese accent and domain ist;
    // other languages such as pt get a mandarin accent and domain ist_cbm_mix.
    assertEquals(Map.of("lang", "zh_cn", "accent", "cantonese", "domain", "ist", "dwa", "wpgs", "encoding", "raw"), params(TYPE_SG, "yue"));
    assertEquals(Map.of("lang", "pt", "accent", "mandarin", "domain", "ist_cbm_mix", "dwa", "wpgs", "encoding", "raw"), params(TYPE_SG, "pt"));
    // In the TYPE_CH region, zh and en both use autodialect with 16 kHz pcm_s16le audio.
    assertEquals(Map.of("lang", "autodialect", "role_type", 2, "eng_vad_mdn", 2, "samplerate", "16000", "audio_encode", "pcm_s16le"), params(TYPE_CH, "zh"));
    assertEquals("autodialect", params(TYPE_CH, "en").get("lang"));
    Map<String, Object> ja = params(TYPE_CH, "ja");
    assertEquals("autominor", ja.get("lang"));
    // Japanese switches to autominor and lists ja and en as recognized languages.
    assertEquals("ja,en", ja.get("recognized_language"));
  }

  @Test
  public void oneSessionAtATimeWithNewTagEach() {
    SparkConfig.apiType = TYPE_CH;
    RtasrManager r = new RtasrManager();
    RtasrConfig c = new RtasrConfig("zh", 1);
    // Writing before any session returns -1.
    assertEquals(-1, r.write(new byte[2]));
    r.rtasr = new RTASR("", null) { public int write(byte[] b) { return 9; } };
    // An empty write returns 0 without reaching the engine, whose write would give 9.
    assertEquals(0, r.write(new byte[0]));
    assertEquals(0, r.start(c));
    RTASR first = r.rtasr;
    // A second start while a session is open fails with -1 and keeps the first engine.
    assertEquals(-1, r.start(c));
    assertSame(first, r.rtasr);
    r.stop();
    // After stop, writes fail again with -1.
    assertEquals(-1, r.write(new byte[2]));
    assertEquals(0, r.start(c));
    assertEquals("stream_1", first.usrTag);
    // Each start tags its engine with the next number, stream_1 then stream_2.
    assertEquals("stream_2", r.rtasr.usrTag);
    r.stop();
  }
}
