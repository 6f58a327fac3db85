// Stand-in for the cloud speech SDK (not served by any registry): the real-time transcription
// engine. It keeps its key, region, settings, callbacks, tag and the audio written to it, and
// answers start and write with 0; a host or test answers as the service would by calling the kept
// callbacks.
package com.iflytek.sparkchain.core.rtasr;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.common.EngineError;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the real engine, which sends written audio to the cloud service and reports transcripts
 * through the registered callbacks, start and write here open no connection, and nothing in this
 * class ever calls the callbacks.
 */
public class RTASR {
    public final String apiKey;
    public final RegionType region;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    public RTASRCallbacks callbacks;
    public Object usrTag;
    public boolean running;

    public RTASR(String apiKey, RegionType region) {
        this.apiKey = apiKey;
        this.region = region;
    }

    public void lang(String lang) {
        params.put("lang", lang);
    }

    public void OstAccent(String accent) {
        params.put("accent", accent);
    }

    public void OstDomain(String domain) {
        params.put("domain", domain);
    }

    public void OstDwa(String dwa) {
        params.put("dwa", dwa);
    }

    public void OstEncoding(String encoding) {
        params.put("encoding", encoding);
    }

    public void setParams(String key, Object value) {
        params.put(key, value);
    }

    public void registerCallbacks(RTASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int start(Object usrTag) {
        this.usrTag = usrTag;
        this.running = true;
        return 0;
    }

    public int write(byte[] data) {
        audio.write(data, 0, data.length);
        return 0;
    }

    public void stop() {
        this.running = false;
    }

    public static class RtAsrResult {
        private final int status;
        private final String data;
        private final TransResult transResult;

        public RtAsrResult(int status, String data, TransResult transResult) {
            this.status = status;
            this.data = data;
            this.transResult = transResult;
        }

        public int getStatus() {
            return status;
        }

        public String getData() {
            return data;
        }

        public TransResult getTransResult() {
            return transResult;
        }
    }

    public static class TransResult {
        private final int status;
        private final String src;
        private final String dst;

        public TransResult(int status, String src, String dst) {
            this.status = status;
            this.src = src;
            this.dst = dst;
        }

        public int getStatus() {
            return status;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }
    }

    public static class RtAsrError extends EngineError {
        public RtAsrError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }
}
