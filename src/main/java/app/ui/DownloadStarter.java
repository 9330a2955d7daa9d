/*
 * Hands each download that the web view reports to a background task, and offers a static helper
 * that turns an encoded string back into plain text. onDownloadStart wraps this listener, the
 * number 3 and the URL in a TaskRunner and queues it on the pool returned by
 * AppUtils.backgroundPool(), so the callback itself does no download work.
 */
package app.ui;

import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.browser.ActivityHost;
import app.codec.TaskRunner;
import app.dialog.AppUtils;

import java.util.concurrent.TimeUnit;

public final class DownloadStarter implements DownloadListener {
    /**
     * Public and final, so the host set at construction stays reachable from this listener for its
     * whole life.
     */
    public final ActivityHost host;

    public DownloadStarter(ActivityHost host) {
        this.host = host;
        marker();
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The user agent, content disposition, MIME type and length are dropped here; only the URL
        // travels on, together with this listener and the code 3.
        AppUtils.backgroundPool().execute(new TaskRunner(this, 3, url));
        marker();
    }

    public static String marker() {
        return "re73112ovd";
    }

    public static void noop(String str, String str2) {
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it; returns the input unchanged on failure.
    public static String decode(String str) {
        String str2;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(str, 0);
            System.nanoTime();
            String decoded = new String(bytes);
            marker();
            noop("\u00fca\u010d", "\u00fca\u010d");
            // Only element 1 of the split is kept; text without the separator gives a single
            // element, so split[1] throws and the catch returns the input as given, as it does for
            // invalid Base64.
            String[] split = decoded.split("\u00fca\u010d");
            Thread.yield();
            str2 = split[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        marker();
        noop("\\'", "\\'");
        marker();
        noop("'", "'");
        // The replacements run in a fixed order: escaped quotes first, then each backslash-n
        // becomes a newline, then each backslash-r is removed, so a\'b\nc\r becomes a'b, a
        // newline, then c.
        str2 = str2.replace("\\'", "'");
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        noop("\n", "\n");
        str2 = str2.replace("\\n", "\n");
        marker();
        noop("\\r", "\\r");
        marker();
        noop("", "");
        str2 = str2.replace("\\r", "");
        Thread.currentThread();
        marker();
        return str2;
    }
}
