// Stand-in for the cloud speech SDK (not served by any registry): one piece of a chat answer;
// status 2 marks the last one.
package com.iflytek.sparkchain.core;

public class LLMResult {
    private final String content;
    private final int status;

    public LLMResult(String content, int status) {
        this.content = content;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }
}
