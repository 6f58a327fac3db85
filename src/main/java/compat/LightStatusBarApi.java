package compat;

import android.view.Window;

/**
 * enabled means the decor fits the system windows, so content stays clear of the system bars.
 */
public final class LightStatusBarApi {
    private LightStatusBarApi() {
    }

    public static void applyApi30(Window window, boolean enabled) {
        window.setDecorFitsSystemWindows(enabled);
    }

    /**
     * From API 35 apps are drawn edge to edge whatever the window asks, so the decor view itself
     * takes the system bar insets as padding.
     */
    public static void applyApi35(Window window, boolean enabled) {
        applyApi30(window, enabled);
        window.getDecorView().setFitsSystemWindows(enabled);
    }
}
