/*
 * Dispatches each host method call by name to a shared engine manager and answers through that
 * call's ResultCallback. Calls that start or feed a session first install a listener bound to this
 * plug-in, so engine callbacks later reach eventSink through dispatchOnMain and sendEvent. Those
 * two post to the main looper and drop events while no sink is set. Every case replies before
 * returning except decodeOpusFile, which hands its callback to the decoder to answer when decoding
 * ends. init stores the settings in SparkConfig, where engines read them, so it precedes the other
 * calls.
 */
package speech.plugin;

import android.os.Handler;

import com.bralano.eng.audio.OpusSession;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.common.ApiType;
import com.iflytek.sparkchain.core.its.ITS;

import java.io.File;
import java.util.Map;

import app.speech.FontCompatBase;
import app.speech.PcmWavRecorder;
import app.speech.RaasrManager;
import app.speech.RtasrConfig;
import app.speech.RtasrManager;
import app.speech.SparkChainAsrManager;
import app.speech.SparkChainSettings;
import app.speech.SparkConfig;
import app.speech.SparkItsCallbacks;
import app.speech.SparkItsManager;
import app.speech.SparkLlmManager;
import app.speech.TtsConfig;
import app.speech.TtsManager;
import callbacks.ResultCallback;
import channel.ParamMap;
import util.FontFileUtils;

/**
 * The class the Flutter host calls: each method call goes to the shared manager of its engine,
 * and events go to the sink the host hands in.
 */
public final class SparkChainPlugin {
    /**
     * Volatile, so a sink set on the host's thread is seen by the main-looper task that reads it.
     */
    public volatile ResultCallback eventSink;

    public void onMethodCall(ParamMap call, ResultCallback result) {
        switch (call.method) {
            case "init": {
                // ApiType.valueOf throws on a null or unknown apiType, before any setting is
                // stored.
                SparkChainSettings settings = new SparkChainSettings((String) call.get("appId"), (String) call.get("apiKey"), (String) call.get("apiSecret"), (String) call.get("apiPassword"), ApiType.valueOf((String) call.get("apiType")), (String) call.get("rtasrApiKey"), (String) call.get("raasrApiKey"));
                SparkConfig.apiConfig = settings;
                SparkConfig.apiType = settings.apiType;
                // The reply is whatever SparkChain.init returns; it is sent as a success even when
                // it reports failure.
                result.success(SparkChain.init(settings.appId, settings.apiKey, settings.apiSecret, settings.apiType));
                break;
            }
            case "startAsr": {
                SparkChainAsrManager asr = FontCompatBase.getSpeechManager();
                // The sink is set before startAsr so results arriving right after the start reach
                // this plug-in.
                asr.resultSink = new AsrCallbackFactory(this);
                result.success(asr.startAsr((Integer) call.get("vadEos"), (String) call.get("tag"), (String) call.get("lang")));
                break;
            }
            case "writeOpus":
                result.success(OpusSession.writeAudio((byte[]) call.get("data")));
                break;
            case "stopAsr":
                // A null immediate throws NullPointerException when unboxed, before stopAsrStream
                // runs.
                FontCompatBase.getSpeechManager().stopAsrStream((Boolean) call.get("immediate"));
                result.success(null);
                break;
            case "startRtasr": {
                RtasrManager rtasr = FontFileUtils.getRtasrManager();
                rtasr.listener = new RtasrCallbackFactory(this);
                result.success(rtasr.start(new RtasrConfig((String) call.get("srcLang"), (Integer) call.get("format"))));
                break;
            }
            case "writeRtasr":
                result.success(FontFileUtils.getRtasrManager().write((byte[]) call.get("data")));
                break;
            case "stopRtasr":
                FontFileUtils.getRtasrManager().stop();
                result.success(null);
                break;
            case "startRaasr":
                FontCompatBase.getRaasrManager().start(new ItsResultListener(this, "raasr"));
                result.success(null);
                break;
            case "uploadRaasr": {
                // The next RAASR result is the upload's acknowledgement.
                RaasrManager raasr = FontCompatBase.getRaasrManager();
                // The flag is raised before upload so a result arriving while upload runs is
                // already taken as the acknowledgement.
                raasr.uploading.set(true);
                int ret = raasr.raasr.upload((String) call.get("path"));
                if (ret != 0) {
                    // A nonzero return clears the flag so a later result is not taken for this
                    // failed upload's acknowledgement; the code is still sent as a success value.
                    raasr.uploading.set(false);
                }
                result.success(ret);
                break;
            }
            case "queryRaasr":
                result.success(FontCompatBase.getRaasrManager().raasr.query((String) call.get("orderId")));
                break;
            case "startIts": {
                SparkItsManager its = itsManager();
                ITS engine = new ITS((String) call.get("from"), (String) call.get("to"));
                // Callbacks are registered before the engine is published to the manager.
                engine.registerCallbacks(new SparkItsCallbacks(its));
                // Under the manager's lock, code that also locks on it sees language, sink and
                // engine change together.
                synchronized (its) {
                    its.language = engine.from;
                    its.resultSink = new ItsResultListener(this, "its");
                    its.its = engine;
                }
                result.success(null);
                break;
            }
            case "writeIts": {
                SparkItsManager its = itsManager();
                // Text is appended and flushTask is posted, so several writes made before the
                // flush runs are sent together.
                its.pendingText.append((String) call.get("text"));
                its.mainHandler.post(its.flushTask);
                result.success(null);
                break;
            }
            case "stopIts":
                itsManager().stopItsStream();
                result.success(null);
                break;
            case "setTtsConfig":
                // The whole config is replaced; a null speed, pitch or volume throws
                // NullPointerException when unboxed.
                ttsManager().config = new TtsConfig((String) call.get("vcn"), (Integer) call.get("speed"), (Integer) call.get("pitch"), (Integer) call.get("volume"), 0);
                result.success(null);
                break;
            case "writeTts": {
                TtsManager tts = ttsManager();
                tts.listener = new ItsResultListener(this, "tts");
                // Appending under the manager's lock keeps it consistent with sendPending, which
                // runs after the lock is released.
                synchronized (tts) {
                    tts.pendingText.append((String) call.get("text"));
                }
                tts.sendPending();
                result.success(null);
                break;
            }
            case "flushTts": {
                TtsManager tts = ttsManager();
                // The flush runs later on the handler, so the reply comes before any flushed text
                // is sent.
                tts.handler.post(tts.flushTask);
                result.success(null);
                break;
            }
            case "stopTts":
                ttsManager().cancel();
                result.success(null);
                break;
            case "sendLlm":
            case "sendLlmImage": {
                // The token lets CallbackAdapter drop results of earlier questions.
                SparkLlmManager llm = (SparkLlmManager) SparkLlmManager.INSTANCE_HOLDER.getValue();
                llm.resultSink = new ItsResultListener(this, "llm");
                // Both models are made ready before either is used; each question takes a fresh
                // token from the shared counter.
                llm.ensureLlms();
                int token = llm.requestCounter.incrementAndGet();
                String prompt = (String) call.get("prompt");
                result.success(call.method.equals("sendLlm") ? llm.textLlm.aRun(prompt, token) : llm.imageLlm.aRun(prompt, (byte[]) call.get("image"), token));
                break;
            }
            case "decodeOpusFile":
                // No reply here: FileDecodeCallback answers through result once decoding ends.
                OpusSession.instance.decodeFile((String) call.get("input"), (String) call.get("output"), result);
                break;
            case "setPcmRecorder": {
                String dir = (String) call.get("dir");
                // A null dir clears the output directory; a null enabled then throws, with the
                // directory already changed.
                PcmWavRecorder.outputDir = dir == null ? null : new File(dir);
                PcmWavRecorder.enabled = (Boolean) call.get("enabled");
                result.success(null);
                break;
            }
            default:
                // Any unknown method name is answered as an error rather than ignored.
                result.error("NOT_IMPLEMENTED", "Unknown method " + call.method, null);
        }
    }

    private static SparkItsManager itsManager() {
        return (SparkItsManager) SparkItsManager.INSTANCE_HOLDER.getValue();
    }

    private static TtsManager ttsManager() {
        return (TtsManager) TtsManager.INSTANCE_HOLDER.getValue();
    }

    /**
     * Sends the event from the main looper, whatever thread the engine called back on.
     */
    public static void dispatchOnMain(SparkChainPlugin plugin, Map<String, Object> event) {
        ((Handler) OpusSession.mainHandler.getValue()).post(() -> sendEvent(plugin, event));
    }

    /**
     * Events sent while the host has no sink are dropped.
     */
    public static void sendEvent(SparkChainPlugin plugin, Map<String, Object> event) {
        // Reading the sink once into a local keeps the null check and the call on the same value
        // if the host clears it in between.
        ResultCallback sink = plugin.eventSink;
        if (sink != null) {
            sink.success(event);
        }
    }
}
