// Stand-in for the cloud speech SDK (not served by any registry): real-time transcription callbacks.
package com.iflytek.sparkchain.core.rtasr;

public interface RTASRCallbacks {
    void onResult(RTASR.RtAsrResult result, Object usrContext);

    void onError(RTASR.RtAsrError error, Object usrContext);
}
