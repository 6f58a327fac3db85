// Stand-in for the cloud speech SDK (not served by any registry): the translation engine. It keeps
// its languages, callbacks and the texts it was asked to translate, and answers each run with 0;
// a host or test answers as the service would by calling the kept callbacks.
package com.iflytek.sparkchain.core.its;

import com.iflytek.sparkchain.core.common.EngineError;

import java.util.ArrayList;
import java.util.List;

public class ITS {
    public final String from;
    public final String to;
    public final List<String> texts = new ArrayList<>();
    public ITSCallbacks callbacks;

    public ITS(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public void registerCallbacks(ITSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int aRun(String text) {
        synchronized (texts) {
            texts.add(text);
        }
        return 0;
    }

    public static class ITSResult {
        private final TransResult transResult;
        private final int status;

        public ITSResult(TransResult transResult, int status) {
            this.transResult = transResult;
            this.status = status;
        }

        public TransResult getTransResult() {
            return transResult;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class TransResult {
        private final String src;
        private final String dst;

        public TransResult(String src, String dst) {
            this.src = src;
            this.dst = dst;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }
    }

    public static class ITSError extends EngineError {
        public ITSError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }
}
