/*
 * Static helpers shared by the download code: path joining, the end-of-download test, tolerant
 * logging, and the shortcut that completes a download from a file already on disk.
 */
package app.core;

import android.util.Log;

import app.download.TaskDispatcher;
import events.TaskEvent;

import java.io.File;
import java.util.Locale;

/** Small helpers of the download engine. */
public final class DownloadUtils {
    public static int mode;

    public static String joinPath(String directory, String name) {
        return directory + File.separator + name;
    }

    /** Error (-1), paused (-2) and completed (-3) end a download. */
    public static boolean isFinalStatus(int status) {
        return status < 0;
    }

    public static void log(Object source, String message, Object... args) {
        try {
            // A message that does not fit its arguments is logged as written instead of throwing.
            // The English locale keeps numbers in ASCII digits.
            message = String.format(Locale.ENGLISH, message, args);
        } catch (Exception e) {
        }
        Log.w("Download", source + " " + message);
    }

    /** A file already at the target path completes the download without fetching it again. */
    public static boolean isReused(int id, String path, boolean force, boolean direct) {
        if (force || path == null || !new File(path).exists()) {
            return false;
        }
        // The event reports the file's length as both the bytes so far and the total, so the
        // download reads as fully done.
        long size = new File(path).length();
        TaskDispatcher.queue.deliver(id, new TaskEvent(id, -3, size, size, null));
        return true;
    }
}
