// Stand-in for the cloud speech SDK (not served by any registry): the online speech synthesis
// engine. It keeps its voice, settings, callbacks and the texts it was asked to speak, and answers
// each run with 0; a host or test answers as the service would by calling the kept callbacks.
package com.iflytek.sparkchain.core.tts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnlineTTS extends TTS {
    public final String vcn;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final List<String> texts = new ArrayList<>();
    public TTSCallbacks callbacks;
    public boolean stopped;

    public OnlineTTS(String vcn) {
        this.vcn = vcn;
    }

    public void aue(String aue) {
        params.put("aue", aue);
    }

    public void auf(String auf) {
        params.put("auf", auf);
    }

    public void tte(String tte) {
        params.put("tte", tte);
    }

    public void speed(int speed) {
        params.put("speed", speed);
    }

    public void pitch(int pitch) {
        params.put("pitch", pitch);
    }

    public void volume(int volume) {
        params.put("volume", volume);
    }

    public void bgs(int bgs) {
        params.put("bgs", bgs);
    }

    public void registerCallbacks(TTSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int aRun(String text) {
        texts.add(text);
        return 0;
    }

    public void stop() {
        this.stopped = true;
    }
}
