/*
 * At start, called from CoreApplication.onCreate, copies every value in the app's
 * SharedPreferences file into a static table.
 */
package app.dialog;

import android.content.Context;

import app.browser.TextCodec;

import java.util.Hashtable;

/** In-memory copy of the app's stored start-up choices (privacy consent), loaded once at start. */
public class PrefStore {
    public static final Hashtable<String, Object> entries = new Hashtable<>();

    // The file name is the same hidden name that NavButtonListener writes to.
    public static void load(Context context) {
        // putAll overwrites keys already present and keeps all the others.
        entries.putAll(context.getSharedPreferences(TextCodec.decodeValue(""), 0).getAll());
    }
}
