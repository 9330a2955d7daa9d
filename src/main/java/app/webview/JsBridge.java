/*
 * Bridge object that WebController registers with the page's JavaScript. Pages call its methods on
 * a WebView background thread, not the UI thread. getSource compares the text it gets with two
 * decoded constants and sets CoreApplication.videoPortrait to true or false, leaving it unchanged
 * for any other text. down moves a download onto the UI thread through the controller's host
 * activity.
 */
package app.webview;

import android.app.Activity;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.ActivityHost;
import app.browser.CoreApplication;

import java.util.Locale;

public final class JsBridge {
    public final WebController controller;

    public JsBridge(WebController controller) {
        this.controller = controller;
        temporaryUnused();
    }

    @JavascriptInterface
    public void getSource(String html) {
        temporaryUnused();
        Parcel.obtain();
        // The constant is on the left of equals, so a null html argument matches neither branch
        // instead of throwing.
        if (decodeFunc("ZGTEh8eaw7zEh3RydWXHmsO8xIdkZsSJ").equals(html)) {
            CoreApplication.videoPortrait = true;
        } else {
            temporaryUnused();
            noop("ZMkViHyEeoC3eVinIKylDtzhi6zLb6voCkYU", "ZMkViHyEeoC3eVinIKylDtzhi6zLb6voCkYU");
            if (decodeFunc("ZMkViHyEeoC3eVinIKylDtzhi6zLb6voCkYU").equals(html)) {
                CoreApplication.videoPortrait = false;
            }
        }
        temporaryUnused();
    }

    @JavascriptInterface
    public void openImage(String img) {
        temporaryUnused();
    }

    @JavascriptInterface
    public void down(String url, String name) {
        Activity activity = controller.hostActivity;
        ((ActivityHost) activity).runOnUiThread(new DownloadTask(activity, name, url, 0));
        temporaryUnused();
    }

    public static String temporaryUnused() {
        return "nb1qitdur007xu22casbt1oxio6oqqt978g8qe0hn7igfy85e";
    }

    // Decodes Base64 text and returns the part after the separator, unescaped; the input on failure.
    public static String decodeFunc(String s) {
        String sourceStr;
        try {
            Locale.getDefault();
            byte[] decodedBytes = Base64.decode(s, 0);
            SystemClock.uptimeMillis();
            String decodedString = new String(decodedBytes);
            temporaryUnused();
            noop("\u01da\u00fc\u0107", "\u01da\u00fc\u0107");
            // The separator differs from the other decodeFunc copies, so this class's constants
            // only decode with this copy.
            String[] parts = decodedString.split("\u01da\u00fc\u0107");
            ViewConfiguration.getLongPressTimeout();
            // A missing separator makes this index throw, and the caller then compares against the
            // raw literal.
            sourceStr = parts[1];
        } catch (Exception e) {
            temporaryUnused();
            return s;
        }
        SystemClock.elapsedRealtime();
        temporaryUnused();
        noop("\\'", "\\'");
        temporaryUnused();
        noop("'", "'");
        String unescapedQuotes = sourceStr.replace("\\'", "'");
        Thread.yield();
        temporaryUnused();
        temporaryUnused();
        String unescapedLines = unescapedQuotes.replace("\\n", "\n");
        Runtime.getRuntime();
        temporaryUnused();
        ViewConfiguration.getLongPressTimeout();
        temporaryUnused();
        noop("", "");
        String result = unescapedLines.replace("\\r", "");
        Runtime.getRuntime();
        temporaryUnused();
        return result;
    }

    // Intentionally empty.
    public static void noop(String s, String s1) {}
}
