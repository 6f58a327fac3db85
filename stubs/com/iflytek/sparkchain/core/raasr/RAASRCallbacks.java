// Stand-in for the cloud speech SDK (not served by any registry): file transcription callbacks.
package com.iflytek.sparkchain.core.raasr;

public interface RAASRCallbacks {
    void onResult(RAASR.RaAsrResult result, Object usrContext);

    void onError(RAASR.RaAsrError error, Object usrContext);

    void onProcess(double uploadSize, double totalSize, double audioDuration, double logicSliceIndex, Object usrContext);
}
