// Stand-in for the cloud speech SDK (not served by any registry): the file transcription engine.
// It keeps its key, region, callbacks, the files it was asked to upload and the orders it was
// asked about, and answers each request with 0; a host or test answers as the service would by
// calling the kept callbacks.
package com.iflytek.sparkchain.core.raasr;

import com.iflytek.sparkchain.core.asr.RegionType;

import java.util.ArrayList;
import java.util.List;

public class RAASR {
    public final String apiKey;
    public final RegionType region;
    public final List<String> uploads = new ArrayList<>();
    public final List<String> queries = new ArrayList<>();
    public RAASRCallbacks callbacks;

    public RAASR(String apiKey, RegionType region) {
        this.apiKey = apiKey;
        this.region = region;
    }

    public void registerCallbacks(RAASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int upload(String filePath) {
        uploads.add(filePath);
        return 0;
    }

    public int query(String orderId) {
        queries.add(orderId);
        return 0;
    }

    public static class RaAsrResult {
        private final String orderId;
        private final long taskEstimateTime;
        private final String orderResult;

        public RaAsrResult(String orderId, long taskEstimateTime, String orderResult) {
            this.orderId = orderId;
            this.taskEstimateTime = taskEstimateTime;
            this.orderResult = orderResult;
        }

        public String getOrderId() {
            return orderId;
        }

        public long getTaskEstimateTime() {
            return taskEstimateTime;
        }

        public String getOrderResult() {
            return orderResult;
        }
    }

    public static class RaAsrError {
        private final int code;
        private final String errMsg;
        private final String orderId;
        private final int failType;

        public RaAsrError(int code, String errMsg, String orderId, int failType) {
            this.code = code;
            this.errMsg = errMsg;
            this.orderId = orderId;
            this.failType = failType;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getFailType() {
            return failType;
        }
    }
}
