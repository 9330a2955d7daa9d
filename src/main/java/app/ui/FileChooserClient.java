/*
 * Routes a page's request to pick files to the host activity. Both entry points store the web
 * view's callback in a field on the host and then ask the host to show its upload chooser.
 * onShowFileChooser handles the multi-file form, and openFileChooser handles the single-URI form.
 * This class never answers either callback, so the host has to do it once files are chosen. A
 * static decode helper matches the one in DownloadStarter but uses its own separator.
 */
package app.ui;

import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser.ActivityHost;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.TimeUnit;

public final class FileChooserClient extends WebChromeClient {
    public final ActivityHost host;

    public FileChooserClient(ActivityHost fileChooserActivity) {
        this.host = fileChooserActivity;
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the chooser opens, so it is already in place when the host
        // handles the result; the FileChooserParams are ignored.
        this.host.filesCallback = valueCallback;
        this.host.showUploadChooser();
        // Returning true claims the request under the WebChromeClient contract, so the stored
        // callback has to be answered, with null on cancel, or later chooser requests stall.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
        // The single-URI callback goes into a different host field than the multi-file one; the
        // two string arguments are ignored.
        this.host.fileCallback = valueCallback;
        this.host.showUploadChooser();
        marker();
    }

    public static String marker() {
        return "asrg8s2ba1ysf1js1nzqq";
    }

    public static void noop(String str, String str2) {
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it; returns the input unchanged on failure.
    public static String decode(String str) {
        String str2;
        try {
            Looper.getMainLooper();
            byte[] bytes = Base64.decode(str, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            marker();
            // Element 1 after the separator is the payload; a missing separator makes split[1]
            // throw, and the catch then returns the original input, as it also does for invalid
            // Base64.
            String[] split = decoded.split("\ue7c8e\u010f");
            ViewConfiguration.getPressedStateDuration();
            str2 = split[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        TimeUnit.values();
        marker();
        Thread.yield();
        marker();
        noop("'", "'");
        // The escaped quote is replaced before the newline and carriage-return sequences are
        // handled.
        str2 = str2.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        noop("\n", "\n");
        str2 = str2.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        marker();
        noop("\\r", "\\r");
        marker();
        noop("", "");
        // Unlike backslash-n, which becomes a real newline, backslash-r is dropped rather than
        // turned into a carriage return.
        str2 = str2.replace("\\r", "");
        Parcel.obtain();
        marker();
        return str2;
    }
}
