/*
 * Static helpers for saved files. mimeType maps a file name's last extension, lowercased, to a
 * MIME type. open hands the file to TaskRunner kind 6 on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import app.codec.TaskRunner;

import java.io.File;

public class ConfigHolder {
    public static int value;
    public static int mode;

    public ConfigHolder() {
    }

    /** The MIME type for the file's extension, or any type when none is known. */
    public static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "*/*";
    }

    /** After a save: media scan and the "open it?" dialog (TaskRunner kind 6), on the UI thread. */
    public static void open(Activity activity, File file) {
        activity.runOnUiThread(new TaskRunner(file, 6, activity));
    }
}
