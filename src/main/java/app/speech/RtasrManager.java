/*
 * Runs one real-time speech recognition session on the SparkChain RTASR client and feeds it audio.
 * start builds a fresh RTASR, registers an RtasrListener, sets region-specific language parameters
 * and starts it under a numbered tag. It then either accepts PCM through write directly (format 1)
 * or starts an Opus decode stream whose callback is created with this manager. stop and reset tear
 * the session down. The started and ready flags and the rtasr field are shared by the synchronized
 * start and stop and the unsynchronized write.
 */
package app.speech;

import tasks.OpusDecodeCallback;

import android.util.Log;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.common.ApiType;
import com.iflytek.sparkchain.core.rtasr.RTASR;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import base.LazyHandler;
import providers.ConstantProvider;
import speech.plugin.RtasrCallbackFactory;

public final class RtasrManager {
  public static final LazyHandler INSTANCE_HOLDER = new LazyHandler(new ConstantProvider(7));
  public final int frameSize = 1280;
  /**
   * Set only after rtasr.start returns 0; stop uses getAndSet so that only one caller performs the
   * teardown.
   */
  public final AtomicBoolean started = new AtomicBoolean(false);
  /**
   * True once audio may flow; cleared by stop, reset and any write that throws.
   */
  public final AtomicBoolean ready = new AtomicBoolean(false);
  public RTASR rtasr;
  public String speaker = "1";
  public final ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();
  public RtasrCallbackFactory listener;
  public boolean pcmDirect;
  /**
   * Incremented on every start attempt, including failed ones, so tags run stream_1, stream_2 and
   * so on without repeats.
   */
  public int streamSeq;

  /**
   * Returns -1 if a session is already started, the SDK code if rtasr.start fails, -4 if the Opus
   * decoder cannot start, and 0 on success.
   */
  public final synchronized int start(RtasrConfig params) {
    if (this.started.get()) {
      return -1;
    }
    RTASR rtasr2;
    if (SparkConfig.apiType == ApiType.TYPE_SG) {
      Log.i("SparkChainRtasrManager", "[RTASR] Starting RTASR with apiType=" + SparkConfig.apiType);
      SparkChainSettings apiConfig = SparkConfig.apiConfig;
      // The SG region takes its key from apiConfig; the key is null when apiConfig is missing.
      rtasr2 = new RTASR(apiConfig != null ? apiConfig.rtasrApiKey : null, RegionType.SG_TYPE);
    } else {
      Log.i("SparkChainRtasrManager", "[RTASR] Starting RTASR with apiType=" + SparkConfig.apiType);
      rtasr2 = new RTASR("", RegionType.CN_LLM_TYPE);
    }
    rtasr2.registerCallbacks(new RtasrListener(this));
    this.rtasr = rtasr2;
    if (SparkConfig.apiType == ApiType.TYPE_SG) {
      // Maps srcLang to an SDK language code, accent and domain. For example "yue" becomes zh_cn
      // with a cantonese accent, and an unlisted code such as "pt" is passed through unchanged
      // with domain ist_cbm_mix.
      switch (params.srcLang) {
        case "ar":
          rtasr2.lang("ar_il");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_huanyu");
          break;
        case "de":
          rtasr2.lang("de_de");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_cbb");
          break;
        case "en":
          rtasr2.lang("en_us");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_open");
          break;
        case "es":
          rtasr2.lang("es_es");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist");
          break;
        case "fr":
          rtasr2.lang("fr_fr");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_open");
          break;
        case "id":
          rtasr2.lang("id_id");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_hy");
          break;
        case "ja":
          rtasr2.lang("ja_jp");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist");
          break;
        case "ko":
          rtasr2.lang("ko_kr");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist");
          break;
        case "th":
          rtasr2.lang("th_TH");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_open");
          break;
        case "vi":
          rtasr2.lang("vi_vn");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_open");
          break;
        case "yue":
          rtasr2.lang("zh_cn");
          rtasr2.OstAccent("cantonese");
          rtasr2.OstDomain("ist");
          break;
        case "zh":
          rtasr2.lang("zh_cn");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_open");
          break;
        case "zh_en":
          rtasr2.lang("zh_en");
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_hy");
          break;
        default:
          rtasr2.lang(params.srcLang);
          rtasr2.OstAccent("mandarin");
          rtasr2.OstDomain("ist_cbm_mix");
          break;
      }
      rtasr2.OstDwa("wpgs");
      rtasr2.OstEncoding("raw");
    } else {
      // Outside SG, zh and en use autodialect; any other language uses autominor with itself plus
      // English, so "ja" gives recognized_language "ja,en".
      if (params.srcLang.equals("zh") || params.srcLang.equals("en")) {
        Log.i("SparkChainRtasrManager", "[RTASR] Starting RTASR with srcLang=" + params.srcLang);
        rtasr2.setParams("lang", "autodialect");
        rtasr2.setParams("role_type", 2);
        rtasr2.setParams("eng_vad_mdn", 2);
      } else {
        rtasr2.setParams("lang", "autominor");
        rtasr2.setParams("recognized_language", params.srcLang + ",en");
        rtasr2.setParams("eng_vad_mdn", 2);
      }
      rtasr2.setParams("samplerate", "16000");
      rtasr2.setParams("audio_encode", "pcm_s16le");
    }
    String tag = "stream_" + (this.streamSeq + 1);
    this.streamSeq++;
    int ret = this.rtasr.start(tag);
    Log.d("SparkChainRtasrManager", "rtasr.start ret=" + ret + ", tag=" + tag + ", fmt=" + params.format);
    // reset clears this.rtasr, and started was never set, so a later start can retry.
    if (ret != 0) {
      reset();
      return ret;
    }
    this.started.set(true);
    // Format 1 writes PCM straight to RTASR; pcmDirect also tells stop whether an Opus stream must
    // be closed.
    if (params.format == 1) {
      this.pcmDirect = true;
      this.ready.set(true);
      Log.i("SparkChainRtasrManager", "RTASR started (PCM direct write mode)");
    } else {
      this.pcmDirect = false;
      boolean decodeStarted = false;
      try {
        decodeStarted = com.bralano.eng.audio.OpusSession.instance.startStream(1, new OpusDecodeCallback(2, this));
      } catch (Throwable e) {
        Log.e("SparkChainRtasrManager", "启动 Opus 解码失败: " + e.getMessage(), e);
        decodeStarted = false;
      }
      // A false return and a thrown error are both rolled back. The started session is stopped,
      // errors from that stop are ignored, and reset clears started again.
      if (!decodeStarted) {
        Log.e("SparkChainRtasrManager", "启动 Opus 解码失败，回滚 RTASR");
        try {
          RTASR rtasr4 = this.rtasr;
          if (rtasr4 != null) {
            rtasr4.stop();
          }
        } catch (Throwable th) {
        }
        reset();
        return -4;
      }
      this.ready.set(true);
      Log.i("SparkChainRtasrManager", "RTASR started (Opus→PCM decode mode)");
    }
    return 0;
  }

  /**
   * Not synchronized. It clears the flags before dropping rtasr, so write sees null and returns
   * -1. It also empties pcmBuffer under that buffer's own monitor and flushes the WAV recorder.
   */
  public final void reset() {
    this.ready.set(false);
    this.started.set(false);
    this.rtasr = null;
    this.speaker = "1";
    synchronized (this.pcmBuffer) {
      this.pcmBuffer.reset();
    }
    PcmWavRecorder.flushNow("rtasr stop internal");
  }

  /**
   * Order matters here. ready is cleared first, then the Opus stream is stopped so no more decoded
   * PCM arrives, then the recorder is flushed and the SDK session stopped. reset runs in finally
   * even if that stop throws.
   */
  public final synchronized void stop() {
    if (!this.started.getAndSet(false)) {
      return;
    }
    this.ready.set(false);
    if (!this.pcmDirect) {
      try {
        com.bralano.eng.audio.OpusSession.instance.stopStream();
      } catch (Throwable th) {
        Log.w("SparkChainRtasrManager", "OpusDecoder.stopDecodeStream error: " + th.getMessage());
      }
    }
    PcmWavRecorder.flushNow("rtasr stop");
    try {
      RTASR rtasr2 = this.rtasr;
      if (rtasr2 != null) {
        rtasr2.stop();
      }
    } catch (Exception e) {
      Log.e("SparkChainRtasrManager", "rtasrStop exception: " + e.getMessage(), e);
    } finally {
      reset();
      Log.d("SparkChainRtasrManager", "RTASR stopped");
    }
  }

  /**
   * Reads rtasr once into a local so a concurrent reset cannot null it mid-call. It returns -1
   * with no session and 0 for an empty buffer, which is not recorded. Otherwise it returns the SDK
   * result, or -3 after clearing ready if the write throws.
   */
  public final int write(byte[] buf) {
    RTASR rtasr2 = this.rtasr;
    if (rtasr2 == null) {
      return -1;
    }
    if (buf.length == 0) {
      return 0;
    }
    PcmWavRecorder.append(buf);
    try {
      return rtasr2.write(buf);
    } catch (Throwable th) {
      this.ready.set(false);
      Log.e("SparkChainRtasrManager", "RTASR.write error: " + th.getMessage(), th);
      return -3;
    }
  }
}
