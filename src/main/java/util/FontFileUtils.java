package util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.speech.RtasrManager;
import kotlin.io.ByteStreamsKt;

public final class FontFileUtils {
    private FontFileUtils() {
    }

    public static RtasrManager getRtasrManager() {
        return (RtasrManager) RtasrManager.INSTANCE_HOLDER.getValue();
    }

    /**
     * A new empty file in the cache folder, or null when none can be made.
     */
    public static File getTempFile(Context context) {
        try {
            return File.createTempFile(".font", null, context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFromResource(File file, Resources resources, int id) {
        try (InputStream input = resources.openRawResource(id)) {
            return copyFromStream(file, input);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the file's content with the rest of the stream; false when either side fails. The
     * stream is left open.
     */
    public static boolean copyFromStream(File file, InputStream input) {
        try (FileOutputStream output = new FileOutputStream(file, false)) {
            ByteStreamsKt.copyTo(input, output, 8192);
            return true;
        } catch (IOException e) {
            Log.e("FontFileUtils", "Error copying font stream: " + e.getMessage());
            return false;
        }
    }
}
