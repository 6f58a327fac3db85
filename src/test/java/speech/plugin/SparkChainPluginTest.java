/*
 * Drives the plug-in through onMethodCall with ParamMap arguments, as a host would, against the
 * stubbed cloud SDK. It checks replies, the events sent to the sink, and each manager's engine
 * state. reset runs before and after every test: it stops every stream, turns off and drains the
 * PCM recorder, runs posted main-looper work and clears events, so state does not leak between
 * tests. call returns the first reply or "none"; next runs the looper and takes the oldest event.
 * opus builds real Opus packets with a Concentus encoder.
 */
package speech.plugin;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.speech.*;
import base.LazyHandler;
import callbacks.ResultCallback;
import channel.ParamMap;
import com.bralano.eng.audio.OpusSession;
import com.iflytek.sparkchain.core.*;
import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.common.ApiType;
import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.raasr.RAASR;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTS;
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import util.FontFileUtils;

@RunWith(RobolectricTestRunner.class)
public class SparkChainPluginTest {
    /**
     * Serves as both reply and event sink. An error adds only its code string, so failures compare
     * as codes such as "DECODE_ERROR".
     */
    static class Got extends ArrayList<Object> implements ResultCallback {
        public void success(Object o) { add(o); }
        public void error(String c, String m, Object d) { add(c); }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final SparkChainPlugin p = new SparkChainPlugin();
    final Got ev = new Got();
    /**
     * Replaced on every call, so a test reading it after idle sees the replies of the last call
     * only.
     */
    Got reply;

    @Before @After
    public void reset() {
        SparkConfig.apiType = ApiType.TYPE_CH;
        p.eventSink = ev;
        call("stopAsr", "immediate", true);
        call("stopRtasr");
        call("stopIts");
        call("stopTts");
        PcmWavRecorder.enabled = false;
        PcmWavRecorder.drainPending();
        idle();
        ev.clear();
    }

    Object call(String m, Object... kv) {
        Map<String, Object> a = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        p.onMethodCall(new ParamMap(m, a), reply = new Got());
        // "none" marks a call that sent no reply, as distinct from a reply of null.
        return reply.isEmpty() ? "none" : reply.get(0);
    }

    Map<?, ?> next() {
        idle();
        // Events are posted to the main looper, so it is run before the oldest event is taken.
        return (Map<?, ?>) ev.remove(0);
    }

    static void has(Map<?, ?> e, Object... kv) {
        // The key is used as the assertion message, so a failure names the field.
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i].toString(), kv[i + 1], e.get(kv[i]));
    }

    static void idle() { shadowOf(getMainLooper()).idle(); }

    static void idle(SparkItsManager m) throws Exception {
        idle();
        // The empty task is queued after any sends, so once it finishes their results can be read.
        m.executor.submit(() -> { }).get();
    }

    static Object lazy(LazyHandler holder) { return holder.getValue(); }

    /**
     * Each of the n frames holds 320 samples of a sine wave at 16 kHz, that is 20 ms. A decoded
     * frame is 640 bytes of 16-bit PCM, so three frames give 1920 bytes.
     */
    static byte[] opus(int n) throws Exception {
        OpusEncoder enc = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        enc.setBitrate(16000);
        enc.setUseVBR(false);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        short[] pcm = new short[320];
        byte[] b = new byte[99];
        for (int f = 0; f < n; f++) {
            for (int i = 0; i < 320; i++) pcm[i] = (short) (6000 * Math.sin((f * 320 + i) * 0.17));
            // encode returns the packet length, and only that many bytes of b are appended.
            o.write(b, 0, enc.encode(pcm, 0, 320, b, 0, b.length));
        }
        return o.toByteArray();
    }

    @Test
    public void initStoresSettingsAndSgRtasrTakesRtasrKey() {
        // init replies 0, stores every setting in SparkConfig.apiConfig and passes apiKey to
        // SparkChain.init.
        assertEquals(0, call("init", "appId", "a", "apiKey", "k", "apiSecret", "s", "apiPassword", "pw", "apiType", "TYPE_SG", "rtasrApiKey", "rk", "raasrApiKey", "ak"));
        assertEquals(new SparkChainSettings("a", "k", "s", "pw", ApiType.TYPE_SG, "rk", "ak"), SparkConfig.apiConfig);
        assertEquals(ApiType.TYPE_SG, SparkConfig.apiType);
        assertEquals("k", SparkChain.apiKey);
        // Under TYPE_SG, real-time transcription uses rtasrApiKey rather than apiKey, uses the SG
        // region, and maps "en" to "en_us".
        assertEquals(0, call("startRtasr", "srcLang", "en", "format", 1));
        RTASR r = FontFileUtils.getRtasrManager().rtasr;
        assertEquals("rk", r.apiKey);
        assertEquals(RegionType.SG_TYPE, r.region);
        assertEquals("en_us", r.params.get("lang"));
    }

    @Test
    public void asrDecodesOpusAndReportsResultsAndErrors() throws Exception {
        SparkChainAsrManager m = FontCompatBase.getSpeechManager();
        assertEquals(0, call("startAsr", "vadEos", 1500, "tag", "t1", "lang", "cn"));
        ASR asr = m.asr;
        assertEquals(1500, asr.params.get("vadEos"));
        // A "cn" start gets "cn|en" for ln.
        assertEquals("cn|en", asr.params.get("ln"));
        // Three Opus frames decode to 3 × 640 = 1920 PCM bytes, which are written to the dictation
        // engine.
        assertEquals(true, call("writeOpus", "data", opus(3)));
        assertEquals(1920, asr.audio.size());
        // The start tag comes back as sessionId on each event.
        asr.callbacks.onResult(new ASR.ASRResult(1, "hel"), "t1");
        has(next(), "type", "asr", "code", "result", "status", 1, "text", "hel", "sessionId", "t1");
        asr.callbacks.onResult(new ASR.ASRResult(2, "hello"), "t1");
        has(next(), "status", 2, "text", "hello", "sessionId", "t1");
        assertEquals(0, call("startAsr", "vadEos", 1500, "tag", "t2", "lang", "en"));
        m.asr.callbacks.onError(new ASR.ASRError("boom"), "t2");
        has(next(), "type", "asr", "code", "error", "message", "boom", "sessionId", "t2");
        // After an error the stream is over, so writeOpus replies false.
        assertEquals(false, call("writeOpus", "data", opus(1)));
        assertEquals(0, call("startAsr", "vadEos", 1500, "tag", "t3", "lang", "en"));
        asr = m.asr;
        // stopAsr replies null and stops the engine, and later Opus writes are refused.
        assertNull(call("stopAsr", "immediate", true));
        assertFalse(asr.running);
        assertEquals(false, call("writeOpus", "data", opus(1)));
        assertEquals(0, call("startAsr", "vadEos", 1500, "tag", "t4", "lang", "en"));
        // Results and errors that arrive late for the stopped t3 session are still reported under
        // t3, and they leave t4 active and running.
        asr.callbacks.onResult(new ASR.ASRResult(2, "late"), "t3");
        has(next(), "text", "late", "sessionId", "t3");
        asr.callbacks.onError(new ASR.ASRError("old"), "t3");
        has(next(), "message", "old", "sessionId", "t3");
        assertEquals("t4", m.activeTag);
        assertTrue(m.asr.running);
    }

    @Test
    public void lateEndOfStoppedOpusStreamLeavesNextStreamRunning() throws Exception {
        assertEquals(0, call("startRtasr", "srcLang", "zh", "format", 0));
        // Reflection grabs the decoder callback left by the real-time stream, so its completion
        // and error can fire after the dictation stream has started. Opus writes must still
        // succeed.
        Field f = OpusManager.class.getDeclaredField("callback");
        f.setAccessible(true);
        OnDecodeStreamCallback old = (OnDecodeStreamCallback) f.get(OpusSession.decoder);
        call("stopRtasr");
        assertEquals(0, call("startAsr", "vadEos", 1500, "tag", "t", "lang", "cn"));
        old.onComplete(null);
        old.onError(4, "late");
        assertEquals(true, call("writeOpus", "data", opus(1)));
    }

    @Test
    public void rtasrPcmAndOpusModesSpeakerAndErrorReset() throws Exception {
        RtasrManager m = FontFileUtils.getRtasrManager();
        // Format 1 takes raw PCM, which reaches the engine byte for byte; format 0 takes Opus
        // through writeOpus.
        assertEquals(0, call("startRtasr", "srcLang", "zh", "format", 1));
        RTASR r = m.rtasr;
        byte[] pcm = {1, 2, 3, 4};
        assertEquals(0, call("writeRtasr", "data", pcm));
        assertArrayEquals(pcm, r.audio.toByteArray());
        String data = "{'data':{'cn':{'st':{'rt':[{'ws':[{'cw':[{'w':'hi','rl':'0'},{'w':'yo','rl':'3'}]}]}]}}}}";
        r.callbacks.onResult(new RTASR.RtAsrResult(1, data, new RTASR.TransResult(0, "hi", "ni hao")), null);
        // The speaker is the "3" from the second word's rl, and transDst comes from the
        // translation result.
        has(next(), "type", "rtasr", "code", "result", "status", 1, "data", data, "speaker", "3", "transDst", "ni hao");
        r.callbacks.onError(new RTASR.RtAsrError(9, "bad", "sid"), null);
        has(next(), "type", "rtasr", "code", "error", "message", "bad");
        // After an error, a new start replies 0.
        assertEquals(0, call("startRtasr", "srcLang", "zh", "format", 0));
        r = m.rtasr;
        assertEquals(true, call("writeOpus", "data", opus(3)));
        // Three frames decode to 1920 bytes, but only 1280 reach the engine. One more frame brings
        // the total to 2560, so writes go out in 1280-byte blocks and the 640-byte remainder waits
        // for the next block.
        assertEquals(1280, r.audio.size());
        call("writeOpus", "data", opus(1));
        assertEquals(2560, r.audio.size());
        assertNull(call("stopRtasr"));
        assertFalse(r.running);
        assertEquals(0, call("startRtasr", "srcLang", "zh", "format", 0));
        r = m.rtasr;
        // An error stops the engine, and Opus writes are then refused.
        r.callbacks.onError(new RTASR.RtAsrError(9, "lost", "sid"), null);
        has(next(), "code", "error", "message", "lost");
        assertFalse(r.running);
        assertEquals(false, call("writeOpus", "data", opus(1)));
    }

    /**
     * Builds a json_1best value holding the one word w.
     */
    static String best(String w) {
        return "{'st':{'rt':[{'ws':[{'cw':[{'w':'" + w + "'}]}]}]}}";
    }

    @Test
    public void raasrUploadAckTranscriptionAndErrors() {
        assertNull(call("startRaasr"));
        RAASR r = FontCompatBase.getRaasrManager().raasr;
        assertEquals(0, call("uploadRaasr", "path", "/a.wav"));
        assertEquals(asList("/a.wav"), r.uploads);
        long t = System.currentTimeMillis();
        // A result with an order id and no text is an upload acknowledgement. A delay of 5000 ms
        // becomes recommendDelaySec 5 and readyAt about now + 5000.
        r.callbacks.onResult(new RAASR.RaAsrResult("o1", 5000, null), null);
        Map<?, ?> e = next();
        has(e, "type", "raasr", "code", "upload_ok", "orderId", "o1", "recommendDelaySec", 5L);
        long at = (Long) e.get("readyAt");
        assertTrue(at >= t + 5000 && at <= System.currentTimeMillis() + 5000);
        assertEquals(5000, (Long) e.get("etaMs"), 1000);
        assertEquals(0, call("queryRaasr", "orderId", "o1"));
        assertEquals(asList("o1"), r.queries);
        // The two lattice entries are joined in order: "Hel" + "lo" gives "Hello".
        String res = "{'lattice':[{'json_1best':\"" + best("Hel") + "\"},{'json_1best':\"" + best("lo") + "\"}]}";
        r.callbacks.onResult(new RAASR.RaAsrResult("o1", 0, res), null);
        has(next(), "type", "raasr", "code", "transfer", "text", "Hello");
        // A result body without a lattice is reported as error -10.
        r.callbacks.onResult(new RAASR.RaAsrResult("o1", 0, "{}"), null);
        has(next(), "type", "raasr", "code", "error", "errCode", -10);
        call("uploadRaasr", "path", "/b.wav");
        // An empty order id with no text is reported as error -100.
        r.callbacks.onResult(new RAASR.RaAsrResult("", 0, null), null);
        has(next(), "code", "error", "errCode", -100);
    }

    @Test
    public void itsSendsFinishedSentencesAndStops() throws Exception {
        assertNull(call("startIts", "from", "en", "to", "cn"));
        SparkItsManager m = (SparkItsManager) lazy(SparkItsManager.INSTANCE_HOLDER);
        ITS its = m.its;
        // "Good morning." is 13 characters, past the English minimum of ten, so it is sent and "
        // Still typ" stays pending.
        call("writeIts", "text", "Good morning. Still typ");
        idle(m);
        assertEquals(asList("Good morning."), its.texts);
        assertEquals(" Still typ", m.pendingText.toString());
        its.callbacks.onResult(new ITS.ITSResult(new ITS.TransResult("Good morning.", "Zao."), 2), null);
        has(next(), "type", "its", "code", "result", "transSrc", "Good morning.", "transDst", "Zao.");
        its.callbacks.onError(new ITS.ITSError(7, "x", "s"), null);
        has(next(), "type", "its", "code", "error", "errCode", 7, "message", "x");
        // After stopIts, new text no longer reaches the old engine.
        assertNull(call("stopIts"));
        call("writeIts", "text", "Another sentence.");
        idle(m);
        assertEquals(1, its.texts.size());
    }

    @Test
    public void ttsSegmentsMasksStatusFlushesAndCancels() {
        TtsManager m = (TtsManager) lazy(TtsManager.INSTANCE_HOLDER);
        // The config is applied to the engine when it is created: voice, speed, pitch and volume.
        call("setTtsConfig", "vcn", "xf", "speed", 40, "pitch", 50, "volume", 60);
        call("writeTts", "text", "This is the first sentence. And the rest");
        OnlineTTS e = m.engine;
        assertEquals("xf", e.vcn);
        assertEquals(40, e.params.get("speed"));
        assertEquals(asList("This is the first sentence."), e.texts);
        e.callbacks.onResult(new TTS.TTSResult("s1", 1, new byte[4], "c"), null);
        // A result whose sid differs from the one already reported (s1) yields no event.
        e.callbacks.onResult(new TTS.TTSResult("s9", 1, new byte[4], "c"), null);
        has(next(), "type", "tts", "code", "audio", "status", 1, "sid", "s1", "len", 4);
        // With text still pending and no flush requested, the final status is reported as 1 and
        // the engine is kept.
        e.callbacks.onResult(new TTS.TTSResult("s1", 2, new byte[2], "c"), null);
        has(next(), "status", 1, "sid", "s1");
        assertTrue(ev.isEmpty());
        assertSame(e, m.engine);
        // The flush sends the remaining text through a new engine, since the first engine's texts
        // hold only the first sentence.
        call("flushTts");
        idle();
        OnlineTTS e2 = m.engine;
        assertEquals(asList(" And the rest"), e2.texts);
        // Flushed with nothing left pending, the final status is reported as 2.
        e2.callbacks.onResult(new TTS.TTSResult("s2", 2, new byte[2], "c"), null);
        has(next(), "status", 2, "sid", "s2");
        call("writeTts", "text", "Some more text, long enough to speak now.");
        e2 = m.engine;
        // stopTts replies null and stops the engine, and its later results yield no event.
        assertNull(call("stopTts"));
        assertTrue(e2.stopped);
        e2.callbacks.onResult(new TTS.TTSResult("s3", 2, new byte[2], "c"), null);
        assertTrue(ev.isEmpty());
    }

    @Test
    public void llmChatImageAndStaleTokens() {
        SparkLlmManager m = (SparkLlmManager) lazy(SparkLlmManager.INSTANCE_HOLDER);
        assertEquals(0, call("sendLlm", "prompt", "hi"));
        LLM t = m.textLlm;
        Object tok = t.usrContext;
        assertEquals("hi", t.prompts.get(t.prompts.size() - 1));
        // A status 2 result yields the result event followed by a stop event.
        t.callbacks.onLLMResult(new LLMResult("Hel", 2), tok);
        has(next(), "type", "llm", "code", "result", "data", "Hel");
        has(next(), "code", "stop");
        byte[] img = {1, 2};
        assertEquals(0, call("sendLlmImage", "prompt", "what", "image", img));
        // The image array is handed to the engine as the same object.
        assertSame(img, m.imageLlm.image);
        // Once a new request is made, results carrying the old token are dropped.
        t.callbacks.onLLMResult(new LLMResult("old", 2), tok);
        assertTrue(ev.isEmpty());
        m.imageLlm.callbacks.onLLMResult(new LLMResult("a cat", 1), m.imageLlm.usrContext);
        has(next(), "code", "result", "data", "a cat");
        // An error is reported even with a null context.
        m.imageLlm.callbacks.onLLMError(new LLMError(3, "oops"), null);
        has(next(), "type", "llm", "code", "error", "message", "oops");
    }

    @Test
    public void decodeOpusFileRepliesTrueOrDecodeError() throws Exception {
        File in = tmp.newFile(), out = tmp.newFile();
        Files.write(in.toPath(), opus(5));
        // The reply comes through the main looper. Five frames decode to 5 × 640 = 3200 bytes.
        call("decodeOpusFile", "input", in.getPath(), "output", out.getPath());
        idle();
        assertEquals(asList(true), reply);
        assertEquals(3200, out.length());
        // Cutting the Opus data to 50 bytes makes the decode fail with DECODE_ERROR.
        Files.write(in.toPath(), Arrays.copyOf(opus(2), 50));
        call("decodeOpusFile", "input", in.getPath(), "output", out.getPath());
        idle();
        assertEquals(asList("DECODE_ERROR"), reply);
    }

    @Test
    public void pcmRecorderWritesWavOnRtasrStop() throws Exception {
        File dir = tmp.newFolder();
        // With the recorder on, stopping real-time transcription writes one WAV file named rtasr_
        // plus a date, a time and milliseconds.
        assertNull(call("setPcmRecorder", "enabled", true, "dir", dir.getPath()));
        call("startRtasr", "srcLang", "zh", "format", 1);
        byte[] pcm = new byte[960];
        pcm[7] = 9;
        call("writeRtasr", "data", pcm);
        call("stopRtasr");
        File[] f = dir.listFiles();
        assertEquals(1, f.length);
        assertTrue(f[0].getName().matches("rtasr_\\d{8}_\\d{6}_\\d{3}\\.wav"));
        byte[] w = Files.readAllBytes(f[0].toPath());
        assertEquals("RIFF", new String(w, 0, 4));
        // The PCM follows a 44-byte header unchanged.
        assertArrayEquals(pcm, Arrays.copyOfRange(w, 44, w.length));
    }
}
