/*
 * Handles a click on a dialog button or list item by branching on kind, with first and second
 * holding that branch's arguments, whose types depend on kind. Kind 0 grants a geolocation request
 * for an origin. Kind 1 has the update checker's host resolve a URL. Kind 2 starts an activity for
 * a parsed URI and dismisses the dialog. Kind 4 and every other value hand the long-pressed
 * element's extra to a HitTestTask on a new thread, then cancel the dialog. decodeFunc turns
 * Base64 literals into text that is then passed through TextCodec.decodeValue.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.TextCodec;
import app.browser.ActivityHost;
import app.dialog.HitTestLongClickHandler;
import app.dialog.LegacyHitTestLongClickHandler;
import app.dialog.HitTestTask;
import app.dialog.UpdateChecker;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import java.util.Collections;

public final class ClickHandler implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick; there is no case 3, so 3 and any value other than 0, 1, 2 or 4
     * take the default branch.
     */
    public final int kind;
    /**
     * first and second are untyped and only cast in onClick, so a pair that does not match kind
     * throws ClassCastException at click time, not at construction.
     */
    public final Object first;
    public final Object second;

    public ClickHandler(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        temporary();
    }

    /**
     * Same fields as the other constructor; only the parameter order differs, and first must be a
     * String here.
     */
    public ClickHandler(Object second, String first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        temporary();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                String origin = (String) first;
                GeolocationPermissionsCallback geolocationPermissionsCallback
                        = (GeolocationPermissionsCallback) second;
                // Both flags are true, which in the Android callback this interface mirrors means
                // allow and remember the choice.
                geolocationPermissionsCallback.invoke(origin, true, true);
                temporary();
                return;
            case 1:
                String url = (String) first;
                UpdateChecker checker = (UpdateChecker) second;
                ActivityHost host = checker.context;
                // The host is passed back to itself as the first argument of resolveUrl.
                host.resolveUrl(host, url);
                temporary();
                return;
            case 2:
                String standardCodec = (String) first;
                Uri standardUri = Uri.parse(standardCodec);
                temporary();
                noop("x5RlxIfHnGLEh3g1aGp4SVZoWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMbFpKUlZkaFljU0R4NXJIbXNTRsecYsSHx5RixIk=",
                        "x5RlxIfHnGLEh3g1aGp4SVZoWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMbFpKUlZkaFljU0R4NXJIbXNTRsecYsSHx5RixIk=");
                // The action comes from decodeFunc then TextCodec.decodeValue; if decodeFunc fails
                // it hands the literal on unchanged.
                Intent intent = new Intent(TextCodec.decodeValue(decodeFunc("x5RlxIfHnGLEh3g1aGp4SVZoWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMbFpKUlZkaFljU0R4NXJIbXNTRsecYsSHx5RixIk=")), standardUri);
                ActivityHost activityHost = (ActivityHost) second;
                activityHost.startActivity(intent);
                // Unlike the other branches this dismisses rather than cancels, so any cancel
                // listener on the dialog does not run.
                dialog.dismiss();
                temporary();
                return;
            case 4:
                String x5Extra = ((com.tencent.smtt.sdk.WebView.HitTestResult) second).getExtra();
                // which is the chosen item's index; only 0 to 2 start a task, and which is
                // forwarded so the task knows the choice, while any higher index just closes the
                // dialog.
                if (which < 3) {
                    new Thread(new HitTestTask(x5Extra, ((HitTestLongClickHandler) first).activity, which, 0)).start();
                }
                dialog.cancel();
                return;
            default:
                // The default branch expects the android.webkit hit-test type, while case 4
                // expects the com.tencent.smtt.sdk one.
                String result = ((WebView.HitTestResult) second).getExtra();
                if (which < 3) {
                    LegacyHitTestLongClickHandler legacyHitTestLongClickHandler =
                            (LegacyHitTestLongClickHandler) first;
                    new Thread(new HitTestTask(
                            result, legacyHitTestLongClickHandler.activity, which, 0)
                    ).start();
                }
                dialog.cancel();
                temporary();
                return;
        }
    }

    public static String temporary() {
        return "qb4f0pafehmuwlubu36eyb3l3ebfwj8is4fbzda5ucyyuozy9";
    }

    // Decodes Base64 text and returns the part after the separator, unescaped; the input on failure.
    public static String decodeFunc(String s) {
        String sourceStr;
        try {
            SystemClock.elapsedRealtime();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning s unchanged.
            byte[] decodedBytes = Base64.decode(s, 0);
            Collections.emptySet();
            String decodedString = new String(decodedBytes);
            temporary();
            noop("\u01dcb\u0107", "\u01dcb\u0107");
            // Only index 1 is kept: text with no separator gives a one-element array, so the index
            // throws and s is returned; for a<sep>b<sep>c the result is b, and c is dropped.
            sourceStr = decodedString.split("\u01dcb\u0107")[1];
        } catch (Exception e) {
            temporary();
            return s;
        }
        System.currentTimeMillis();
        temporary();
        noop("\\'", "\\'");
        temporary();
        noop("'", "'");
        // Unescapes in a fixed order, \' to a quote, then \n to a newline, then \r removed, so
        // it\'s\nok\r becomes it's, a line break, and ok.
        String unescapedQuotes = sourceStr.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        temporary();
        temporary();
        noop("\n", "\n");
        String unescapedLines = unescapedQuotes.replace("\\n", "\n");
        Looper.getMainLooper();
        temporary();
        ViewConfiguration.getLongPressTimeout();
        temporary();
        SystemClock.uptimeMillis();
        String result = unescapedLines.replace("\\r", "");
        Thread.yield();
        temporary();
        return result;
    }

    // Intentionally empty.
    public static void noop(String s, String s1) {}
}
