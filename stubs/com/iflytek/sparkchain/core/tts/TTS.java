// Stand-in for the cloud speech SDK (not served by any registry): the speech synthesis base with
// its result and error values.
package com.iflytek.sparkchain.core.tts;

import com.iflytek.sparkchain.core.common.EngineError;

/**
 * Holds synthesis result values (sid, status, data bytes, ced) and an error type carrying code,
 * message and sid.
 */
public class TTS {
    public static class TTSResult {
        private final String sid;
        private final int status;
        private final byte[] data;
        private final String ced;

        public TTSResult(String sid, int status, byte[] data, String ced) {
            this.sid = sid;
            this.status = status;
            this.data = data;
            this.ced = ced;
        }

        public String getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        public byte[] getData() {
            return data;
        }

        public int getLen() {
            return data == null ? 0 : data.length;
        }

        public String getCed() {
            return ced;
        }
    }

    public static class TTSError extends EngineError {
        public TTSError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }
}
