/*
 * Turns translation callbacks into maps and posts them through SparkChainPlugin.dispatchOnMain to
 * the plugin of the manager's resultSink. Errors carry type "its", code "error", the numeric
 * errCode and the message, and results carry transSrc and transDst. Both callbacks drop the event
 * when resultSink is null, and neither uses usrTag.
 */
package app.speech;

import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.its.ITSCallbacks;

import base.KeyValue;
import collection.JsonMaps;
import kotlin.jvm.internal.Intrinsics;
import speech.plugin.ItsResultListener;
import speech.plugin.SparkChainPlugin;

public final class SparkItsCallbacks implements ITSCallbacks {

    public final SparkItsManager manager;

    public SparkItsCallbacks(SparkItsManager its) {
        this.manager = its;
    }

    @Override // com.iflytek.sparkchain.core.its.ITSCallbacks
    public void onError(ITS.ITSError error, Object usrTag) {
        Intrinsics.checkNotNullParameter(error, "error");
        ItsResultListener resultListener = this.manager.resultSink;
        if (resultListener != null) {
            int code = error.getCode();
            String errMsg = error.getErrMsg();
            Intrinsics.checkNotNullExpressionValue(errMsg, "getErrMsg(...)");
            SparkChainPlugin.dispatchOnMain(resultListener.plugin, JsonMaps.mapOf(new KeyValue("type", "its"), new KeyValue("code", "error"), new KeyValue("errCode", code), new KeyValue("message", errMsg)));
        }
    }

    @Override // com.iflytek.sparkchain.core.its.ITSCallbacks
    public void onResult(ITS.ITSResult result, Object usrTag) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The translation pair is read before resultSink is checked, so it is fetched even when
        // nobody listens.
        ITS.TransResult transResult = result.getTransResult();
        String inputText = transResult.getSrc();
        String translatedText = transResult.getDst();
        ItsResultListener resultListener = this.manager.resultSink;
        if (resultListener != null) {
            // A null source or target text throws a NullPointerException here, so such a result is
            // never posted.
            Intrinsics.checkNotNull(inputText);
            Intrinsics.checkNotNull(translatedText);
            SparkChainPlugin.dispatchOnMain(resultListener.plugin, JsonMaps.mapOf(new KeyValue("type", "its"), new KeyValue("code", "result"), new KeyValue("transSrc", inputText), new KeyValue("transDst", translatedText)));
        }
    }
}
