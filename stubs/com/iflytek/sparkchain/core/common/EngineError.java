// Stand-in for the cloud speech SDK (not served by any registry): what an engine's error carries.
package com.iflytek.sparkchain.core.common;

public class EngineError {
    private final int code;
    private final String errMsg;
    private final String sid;

    public EngineError(int code, String errMsg, String sid) {
        this.code = code;
        this.errMsg = errMsg;
        this.sid = sid;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSid() {
        return sid;
    }
}
