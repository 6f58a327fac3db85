// Stand-in for the cloud speech SDK (not served by any registry): the dictation engine. It keeps
// its settings, callbacks, tag and the audio written to it, and answers start, write and stop with
// 0; a host or test answers as the service would by calling the kept callbacks.
package com.iflytek.sparkchain.core.asr;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ASR {
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    public AsrCallbacks callbacks;
    public Object usrTag;
    public boolean running;

    public void language(String language) {
        params.put("language", language);
    }

    public void domain(String domain) {
        params.put("domain", domain);
    }

    public void accent(String accent) {
        params.put("accent", accent);
    }

    public void ln(String ln) {
        params.put("ln", ln);
    }

    public void vadEos(int vadEos) {
        params.put("vadEos", vadEos);
    }

    public void vinfo(boolean vinfo) {
        params.put("vinfo", vinfo);
    }

    public void vgap(int vgap) {
        params.put("vgap", vgap);
    }

    public void ptt(boolean ptt) {
        params.put("ptt", ptt);
    }

    public void smth(boolean smth) {
        params.put("smth", smth);
    }

    public void nunum(boolean nunum) {
        params.put("nunum", nunum);
    }

    public void registerCallbacks(AsrCallbacks callbacks) {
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

    public int stop(boolean immediate) {
        this.running = false;
        return 0;
    }

    public static class ASRResult {
        private final int status;
        private final String bestMatchText;

        public ASRResult(int status, String bestMatchText) {
            this.status = status;
            this.bestMatchText = bestMatchText;
        }

        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }
    }

    public static class ASRError {
        private final String errMsg;

        public ASRError(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
