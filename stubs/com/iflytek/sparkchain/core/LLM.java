// Stand-in for the cloud speech SDK (not served by any registry): a chat model. It keeps its
// config, callbacks and each question with its image and tag, and answers each run with 0; a host
// or test answers as the service would by calling the kept callbacks.
package com.iflytek.sparkchain.core;

import java.util.ArrayList;
import java.util.List;

public class LLM {
    public final LLMConfig config;
    public final Memory memory;
    public final List<String> prompts = new ArrayList<>();
    public byte[] image;
    public Object usrContext;
    public LLMCallbacks callbacks;

    LLM(LLMConfig config, Memory memory) {
        this.config = config;
        this.memory = memory;
    }

    public void registerLLMCallbacks(LLMCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int aRun(String prompt, Object usrContext) {
        return aRun(prompt, null, usrContext);
    }

    public int aRun(String prompt, byte[] image, Object usrContext) {
        prompts.add(prompt);
        this.image = image;
        this.usrContext = usrContext;
        return 0;
    }
}
