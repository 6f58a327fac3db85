/*
 * Receives RTASR callbacks for a RtasrManager and forwards them as maps, on the main thread,
 * through the plugin of the manager's RtasrCallbackFactory. onError stops the manager and then
 * sends an error map with the message. onResult logs the result and derives a speaker label from
 * the "rl" fields in its JSON data. It then sends an eight-entry map with the status, data,
 * translation fields and speaker. The speaker is remembered on the manager returned by
 * FontFileUtils.getRtasrManager, so results without a label reuse the last one.
 */
package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import base.KeyValue;
import collection.JsonMaps;
import speech.plugin.RtasrCallbackFactory;
import speech.plugin.SparkChainPlugin;
import text.StringUtils;
import util.FontFileUtils;

public final class RtasrListener implements RTASRCallbacks {
    public final RtasrManager manager;

    public RtasrListener(RtasrManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(RTASR.RtAsrError err, Object usrContext) {
        Log.e("SparkChainRtasrManager", "RTASR onError code=" + err.getCode() + ", msg=" + err.getErrMsg() + ", sid=" + err.getSid());
        // The manager is stopped (decoder, engine, then reset) before its listener is read and
        // notified.
        this.manager.stop();
        RtasrCallbackFactory callbackFactory = this.manager.listener;
        if (callbackFactory != null) {
            SparkChainPlugin.dispatchOnMain(callbackFactory.plugin, JsonMaps.mapOf(new KeyValue("type", "rtasr"), new KeyValue("code", "error"), new KeyValue("message", err.getErrMsg())));
        }
    }

    @Override
    public void onResult(RTASR.RtAsrResult result, Object usrContext) {
        Log.d("SparkChainRtasrManager", "RTASR onResult: {status=" + result.getStatus() + ", data=" + result.getData() + ", transStatus=" + result.getTransResult().getStatus() + ", transDst=" + result.getTransResult().getDst() + ", transSrc=" + result.getTransResult().getSrc() + "}");
        RtasrCallbackFactory callbackFactory = this.manager.listener;
        // Speaker parsing runs only when a callback factory is set, so without one the remembered
        // speaker is never updated.
        if (callbackFactory != null) {
            RtasrManager rtasrManager = FontFileUtils.getRtasrManager();
            String data = result.getData();
            String speaker;
            // The first non-zero "rl" value becomes the speaker; otherwise the last known one is kept
            parse:
            {
                // Null or empty data, or text that does not start with "{" after trimming, falls
                // through to the remembered speaker.
                if (data != null && data.length() != 0) {
                    String trimmed = StringUtils.trim(data).toString();
                    if (StringUtils.startsWith(trimmed, "{")) {
                        try {
                            JSONObject rootObj = new JSONObject(trimmed);
                            JSONObject dataObj = rootObj.optJSONObject("data");
                            // The cn object is taken from under "data" when that key is present,
                            // otherwise from the root, so both wrapped and bare payloads are read.
                            JSONObject cnObj = (dataObj != null ? dataObj : rootObj).optJSONObject("cn");
                            JSONObject stObj = cnObj != null ? cnObj.optJSONObject("st") : null;
                            JSONArray rtArr = stObj != null ? stObj.optJSONArray("rt") : null;
                            if (rtArr != null) {
                                int rtLength = rtArr.length();
                                for (int i = 0; i < rtLength; i++) {
                                    // Missing or non-object entries at any level are skipped
                                    // instead of aborting the walk.
                                    JSONObject rtItem = rtArr.optJSONObject(i);
                                    if (rtItem == null) {
                                        continue;
                                    }
                                    JSONArray wsArr = rtItem.optJSONArray("ws");
                                    if (wsArr == null) {
                                        continue;
                                    }
                                    int wsLength = wsArr.length();
                                    for (int j = 0; j < wsLength; j++) {
                                        JSONObject wsItem = wsArr.optJSONObject(j);
                                        if (wsItem == null) {
                                            continue;
                                        }
                                        JSONArray cwArr = wsItem.optJSONArray("cw");
                                        if (cwArr == null) {
                                            continue;
                                        }
                                        int cwLength = cwArr.length();
                                        for (int k = 0; k < cwLength; k++) {
                                            JSONObject cwItem = cwArr.optJSONObject(k);
                                            if (cwItem == null) {
                                                continue;
                                            }
                                            // optInt accepts a number or a numeric string, so
                                            // "rl": 2 and "rl": "2" both give "2". A non-numeric
                                            // value falls back to its string form. Zero or blank
                                            // values are ignored, so cw entries with rl 0 and then
                                            // 2 yield speaker "2".
                                            int rlInt = cwItem.optInt("rl", 0);
                                            String rl = cwItem.optString("rl", "0");
                                            if (rlInt != 0) {
                                                rl = String.valueOf(rlInt);
                                            }
                                            if (!Intrinsics.areEqual(rl, "0") && !StringUtils.isBlank(rl)) {
                                                rtasrManager.speaker = rl;
                                                speaker = rl;
                                                // The first accepted value is stored on the manager
                                                // and ends all four loops at once, skipping the
                                                // fallback assignment.
                                                break parse;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, and the remembered speaker is used
                            // instead.
                            Log.w("SparkChainRtasrManager", "Failed to parse rl from rawResult: " + e.getMessage());
                        }
                    }
                }
                // Reached only when no accepted rl value was found.
                speaker = rtasrManager.speaker;
            }
            KeyValue[] entries = new KeyValue[8];
            entries[0] = new KeyValue("type", "rtasr");
            entries[1] = new KeyValue("code", "result");
            entries[2] = new KeyValue("status", result.getStatus());
            entries[3] = new KeyValue("data", result.getData());
            entries[4] = new KeyValue("transStatus", result.getTransResult().getStatus());
            entries[5] = new KeyValue("transDst", result.getTransResult().getDst());
            entries[6] = new KeyValue("transSrc", result.getTransResult().getSrc());
            entries[7] = new KeyValue("speaker", speaker);
            SparkChainPlugin.dispatchOnMain(callbackFactory.plugin, JsonMaps.mapOf(entries));
        }
    }
}
