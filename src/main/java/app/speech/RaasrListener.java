/*
 * Receives RAASR callbacks for one RaasrManager and reports them to that manager's
 * ItsResultListener. The manager's uploading flag tells the two meanings of onResult apart. While
 * the flag is set, a result is the upload acknowledgement and produces an upload_ok map with the
 * order id and timing hints. Once it is cleared, results carry the transcript, which is pulled
 * from the order-result JSON and sent as a transfer map. onError logs the failure, forwards its
 * code and message, and clears the flag.
 */
package app.speech;

import android.util.Log;

import com.iflytek.sparkchain.core.raasr.RAASR;
import com.iflytek.sparkchain.core.raasr.RAASRCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import base.KeyValue;
import kotlin.collections.CollectionsKt;
import collection.JsonMaps;
import speech.plugin.ItsResultListener;
import speech.plugin.SparkChainPlugin;

public final class RaasrListener implements RAASRCallbacks {
    public final RaasrManager manager;

    public RaasrListener(RaasrManager raasrManager) {
        this.manager = raasrManager;
    }

    @Override
    public final void onError(RAASR.RaAsrError e, Object usrContext) {
        StringBuilder sb = new StringBuilder();
        sb.append("RAASR onError code=");
        sb.append(e.getCode());
        sb.append(", msg=");
        sb.append(e.getErrMsg());
        sb.append(", orderId=");
        sb.append(e.getOrderId());
        sb.append(", failType=");
        sb.append(e.getFailType());
        Log.e("SparkChainRaasrManager", sb.toString());
        ItsResultListener listener = this.manager.listener;
        if (listener != null) {
            listener.onError(e.getCode(), e.getErrMsg());
        }
        // Clearing the flag after an error means the next onResult is handled as a transcript, not
        // as an upload acknowledgement.
        this.manager.uploading.set(false);
    }

    @Override
    public final void onProcess(double uploadSize, double totalSize, double audioDuration, double logicSliceIndex, Object usrContext) {
    }

    @Override
    public final void onResult(RAASR.RaAsrResult r, Object usrContext) {
        // orderId and readyAt are stored on every result, before the branch. The estimate is added
        // to the millisecond clock to give an absolute ready time.
        String orderId = r.getOrderId();
        this.manager.orderId = orderId;
        this.manager.readyAt = System.currentTimeMillis() + r.getTaskEstimateTime();
        if (this.manager.uploading.get()) {
            this.manager.uploading.set(false);
            // manager.orderId was just set from r.getOrderId(), so the fallback reads the same
            // value. A null or empty id ends with error -100 and no upload_ok map.
            String str = this.manager.orderId;
            if (str == null) {
                str = r.getOrderId();
            }
            if (str == null || str.length() == 0) {
                ItsResultListener listener = this.manager.listener;
                if (listener != null) {
                    listener.onError(-100, "上传回调缺少 orderId");
                    return;
                }
                return;
            }
            String tag = "SparkChainRaasrManager";
            Log.d(tag, "RAASR onUploadSuccess orderId=".concat(str));
            ItsResultListener listener2 = this.manager.listener;
            if (listener2 != null) {
                // readyAt is read again through the shared accessor rather than through
                // this.manager. etaMs is -1 when readyAt is not positive, and otherwise never
                // below 0: a readyAt 2500 ms ahead gives 2500, and one already passed gives 0.
                RaasrManager raasrManager = FontCompatBase.getRaasrManager();
                long readyAt = raasrManager.readyAt;
                long now = System.currentTimeMillis();
                long etaMs = readyAt > 0 ? readyAt - now : -1;
                if (readyAt > 0 && etaMs < 0) {
                    etaMs = 0;
                }
                RaasrManager raasrManager2 = FontCompatBase.getRaasrManager();
                // recommendDelaySec rounds a fresh clock difference up to whole seconds, with a
                // floor of 1. A difference of 2500 ms gives (2500 + 999) / 1000 = 3, 200 ms gives
                // 1, and a past or zero readyAt also gives 1.
                long diffMs = raasrManager2.readyAt - System.currentTimeMillis();
                long recommendDelaySec = (diffMs + 999) / 1000;
                if (recommendDelaySec <= 1) {
                    recommendDelaySec = 1;
                }
                KeyValue[] entries = new KeyValue[6];
                entries[0] = new KeyValue("type", "raasr");
                entries[1] = new KeyValue("code", "upload_ok");
                entries[2] = new KeyValue("orderId", str);
                entries[3] = new KeyValue("readyAt", readyAt);
                entries[4] = new KeyValue("etaMs", Long.valueOf(etaMs));
                entries[5] = new KeyValue("recommendDelaySec", Long.valueOf(recommendDelaySec));
                SparkChainPlugin.dispatchOnMain(listener2.plugin, JsonMaps.mapOf(entries));
                return;
            }
            return;
        }
        String orderResult = r.getOrderResult();
        String text = null;
        if (orderResult != null) {
            text = parseRaasrTextFromOrderResult(orderResult);
        }
        if (text == null) {
            text = "";
        }
        // Empty text is reported as error -10 instead of an empty transfer map. This covers a null
        // order result, a result with no words, and a parse failure before any word was collected.
        if (text.length() > 0) {
            ItsResultListener listener3 = this.manager.listener;
            if (listener3 != null) {
                SparkChainPlugin.dispatchOnMain(listener3.plugin, JsonMaps.mapOf(new KeyValue("type", "raasr"), new KeyValue("code", "transfer"), new KeyValue("text", text)));
                return;
            }
            return;
        }
        ItsResultListener listener4 = this.manager.listener;
        if (listener4 != null) {
            listener4.onError(-10, "转写结果为空，可稍后重试");
        }
    }

    /**
     * Walks lattice[], then json_1best (a string parsed as its own JSON object), then st.rt[],
     * ws[] and cw[] down to each w. Every word is concatenated in order, so the words "he" and
     * "llo" give "hello". A missing key or bad JSON ends the walk with a logged error but keeps
     * the words gathered so far.
     */
    private static String parseRaasrTextFromOrderResult(String orderResult) {
        String tag = "SparkChainRaasrManager";
        List arrayList = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(orderResult);
            JSONArray lattice = jsonObject.getJSONArray("lattice");
            int n3 = lattice.length();
            for (int i = 0; i < n3; i++) {
                JSONObject jsonObject2 = lattice.getJSONObject(i);
                String json1best = jsonObject2.getString("json_1best");
                JSONObject jsonObject3 = new JSONObject(json1best);
                JSONArray rt = jsonObject3.getJSONObject("st").getJSONArray("rt");
                int n4 = rt.length();
                for (int j = 0; j < n4; j++) {
                    JSONObject jsonObject4 = rt.getJSONObject(j);
                    JSONArray ws = jsonObject4.getJSONArray("ws");
                    int length = ws.length();
                    for (int k = 0; k < length; k++) {
                        JSONObject jsonObject5 = ws.getJSONObject(k);
                        JSONArray cw = jsonObject5.getJSONArray("cw");
                        int length2 = cw.length();
                        for (int m = 0; m < length2; m++) {
                            JSONObject jsonObject6 = cw.getJSONObject(m);
                            String chunk = jsonObject6.getString("w");
                            arrayList.add(chunk);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, "analysisRaasrOrderResult parse error: " + e.getMessage());
        }
        // Joins with no separator, prefix, postfix or length limit, so an empty list gives an
        // empty string.
        return CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null);
    }
}
