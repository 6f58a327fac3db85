// Stand-in for the cloud speech SDK (not served by any registry): a chat model's domain and
// service address, set builder style.
package com.iflytek.sparkchain.core;

public class LLMConfig {
    public String domain;
    public String url;

    public static LLMConfig builder() {
        return new LLMConfig();
    }

    public LLMConfig domain(String domain) {
        this.domain = domain;
        return this;
    }

    public LLMConfig url(String url) {
        this.url = url;
        return this;
    }
}
