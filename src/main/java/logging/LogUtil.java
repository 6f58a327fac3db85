/*
 * Logs errors under a tag, appending the code directly to the message.
 */
package logging;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void logError(int code, String message, String tag) {
        Log.e(tag, message + code);
    }
}
