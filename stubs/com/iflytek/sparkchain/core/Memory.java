// Stand-in for the cloud speech SDK (not served by any registry): how many past turns a chat
// model keeps as context.
package com.iflytek.sparkchain.core;

public class Memory {
    public final int windowSize;

    private Memory(int windowSize) {
        this.windowSize = windowSize;
    }

    public static Memory windowMemory(int windowSize) {
        return new Memory(windowSize);
    }
}
