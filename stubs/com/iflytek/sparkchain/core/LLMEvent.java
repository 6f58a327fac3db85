// Stand-in for the cloud speech SDK (not served by any registry): a chat model event; the plug-in
// reads nothing from it.
package com.iflytek.sparkchain.core;

public class LLMEvent {
}
