// Stand-in for the cloud speech SDK (not served by any registry): builds the chat models.
package com.iflytek.sparkchain.core;

public final class LLMFactory {
    private LLMFactory() {
    }

    public static LLM textGeneration(LLMConfig config) {
        return new LLM(config, null);
    }

    public static LLM imageUnderstanding(LLMConfig config, Memory memory) {
        return new LLM(config, memory);
    }
}
