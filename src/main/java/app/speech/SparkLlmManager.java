/*
 * Lazily builds two SparkChain LLM clients, a text-generation client and an image-understanding
 * client with Memory.windowMemory(5), and binds a CallbackAdapter for this manager to each.
 * ensureLlms may be called repeatedly and builds only the missing clients.
 */
package app.speech;

import com.iflytek.sparkchain.core.LLM;
import com.iflytek.sparkchain.core.LLMConfig;
import com.iflytek.sparkchain.core.LLMFactory;
import com.iflytek.sparkchain.core.Memory;

import java.util.concurrent.atomic.AtomicInteger;

import app.bridge.CallbackAdapter;
import base.LazyHandler;
import providers.ConstantProvider;
import speech.plugin.ItsResultListener;

public final class SparkLlmManager {
    public LLM defaultLlm;
    public volatile ItsResultListener resultSink;

    public static final LazyHandler INSTANCE_HOLDER = new LazyHandler(new ConstantProvider(5));
    public final AtomicInteger requestCounter = new AtomicInteger(0);
    public String sessionId = "";
    public LLM textLlm;
    public LLM imageLlm;

    public final void ensureLlms() {
        // Returns at once when both clients exist, so repeated calls cost only two null checks.
        if (this.textLlm != null && this.imageLlm != null) {
            return;
        }
        if (this.textLlm == null) {
            LLM textGeneration = LLMFactory.textGeneration(LLMConfig.builder().domain("generalv3.5").url("wss://spark-api.xf-yun.com/v3.5/chat"));
            this.textLlm = textGeneration;
            // A null from the factory leaves the field null, so the next ensureLlms call tries to
            // build that client again.
            if (textGeneration != null) {
                textGeneration.registerLLMCallbacks(new CallbackAdapter(16, this));
            }
        }
        if (this.imageLlm == null) {
            LLM imageGen = LLMFactory.imageUnderstanding(LLMConfig.builder().domain("image").url("wss://spark-api.cn-huabei-1.xf-yun.com/v2.1/image"), Memory.windowMemory(5));
            this.imageLlm = imageGen;
            if (imageGen != null) {
                imageGen.registerLLMCallbacks(new CallbackAdapter(16, this));
            }
        }
    }
}
