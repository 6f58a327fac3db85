// Stand-in for the cloud speech SDK (not served by any registry): its accessibility service. The
// plug-in only reads the active window's nodes through it, so it handles no events itself.
package com.iflytek.sparkchain.plugins.music;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class MusicService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
