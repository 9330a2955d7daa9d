/*
 * Exposes methods that JavaScript in the WebView can call. One passes a URL and file name to a
 * download task run on the UI thread. One compares the passed string with two decoded constants
 * and sets the shared portrait-video flag. One does nothing. decodeTextL turns a Base64 string
 * into text and returns the part after a separator.
 */
package app.webview;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.CoreApplication;

/**
 * Interface exposed to JavaScript running inside the WebView.
 */
public final class JsBridge2 {

    public final WebViewController controller;

    public JsBridge2(WebViewController controller) {
        this.controller = controller;
    }

    @JavascriptInterface
    public void down(final String url, final String filename) {
        // Bridge methods are called off the UI thread, so the download task is posted to the
        // activity's UI thread rather than run here.
        controller.activity.runOnUiThread(
                new DownloadTask(controller.activity, filename, url, 1));
    }

    @JavascriptInterface
    public void getSource(String html) {
        String marker = decodeTextL("ZsO5xItjY8SLdHJ1ZWNjxIvDuseUxI0=");
        // A match with the first decoded constant sets CoreApplication.videoPortrait to true and
        // stops, so the second comparison is skipped.
        if (marker.equals(html)) {
            CoreApplication.videoPortrait = marker.equals(html);
            return;
        }
        String alt = decodeTextL("w7pmxI1jY8SLZmFsc2VjY8SLxavDucSP");
        if (alt.equals(html)) {
            CoreApplication.videoPortrait = marker.equals(html);
        }
    }

    @JavascriptInterface
    public void openImage(String pageUrl) {
    }

    public static String decodeTextL(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String b64 = new String(bytes);
            // The decoded text is split on a three-character separator and element 1 is kept.
            // Escaped quotes and newlines are then unescaped, and escaped carriage returns are
            // dropped.
            return b64
                    .split("cc\u010b")[1]
                    .replace("\\'", "'")
                    .replace("\\n", "\n")
                    .replace("\\r", "");
        } catch (Exception e) {
            // Any failure, such as invalid Base64 or text without the separator (element 1
            // missing), returns the input unchanged.
            return encoded;
        }
    }
}
