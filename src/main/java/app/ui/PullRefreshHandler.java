/*
 * Drives pull-to-refresh for the browser's web view. checkCanDoRefresh lets a pull start only when
 * the web container is scrolled to the top; onRefreshBegin then reloads the current page, or loads
 * homeUrl when the URL ends with a decoded suffix, and posts a BackgroundTask one second later.
 * Mode 0 works on x5WebView with task code 8, any other mode on systemWebView with code 9.
 */
package app.ui;

import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.core.WebViewHandler;
import app.worker.BackgroundTask;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public final class PullRefreshHandler extends PtrDefaultHandler {

    /**
     * Reached through owner.target, the ActivityHost whose web views and container are refreshed.
     */
    public final WebViewHandler owner;

    public final PtrClassicFrameLayout frame;

    public final int mode;

    /**
     * mode picks which web view onRefreshBegin drives; checkCanDoRefresh treats both modes alike.
     */
    public PullRefreshHandler(WebViewHandler webViewHandler, PtrClassicFrameLayout ptrClassicFrameLayout, int mode) {
        super();
        this.mode = mode;
        this.owner = webViewHandler;
        this.frame = ptrClassicFrameLayout;
        tag();
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View header) {
        switch (this.mode) {
            case 0:
            default:
                ViewGroup container = this.owner.target.webContainer;
                // canScrollVertically(-1) is true while content can still scroll up, so a pull
                // starts only at the top; when webContainer is null the view passed in by the
                // layout is tested instead.
                return !(container != null ? container : view).canScrollVertically(-1);
        }
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout refreshLayout) {
        switch (this.mode) {
            case 0:
                WebViewHandler webViewHandler = this.owner;
                ActivityHost browserActivity = webViewHandler.target;
                // With no container nothing is reloaded, but the delayed task below is still
                // posted.
                if (browserActivity.webContainer != null) {
                    // A null URL skips the suffix test and falls through to reload.
                    String url = browserActivity.x5WebView.getUrl();
                    tag();
                    checkPair("x5THlsSLw7rDucSHeGF0a3hJVmhZY1NEZVcxck1DNW9kRzFoWWNTRFpXVEVodz09w7rDucSHw7lkxIs=", "x5THlsSLw7rDucSHeGF0a3hJVmhZY1NEZVcxck1DNW9kRzFoWWNTRFpXVEVodz09w7rDucSHw7lkxIs=");
                    // A URL with this ending reloads homeUrl instead of the page itself.
                    if (url != null && url.endsWith(TextCodec.decodeValue(decodeText("x5THlsSLw7rDucSHeGF0a3hJVmhZY1NEZVcxck1DNW9kRzFoWWNTRFpXVEVodz09w7rDucSHw7lkxIs=")))) {
                        browserActivity.x5WebView.loadUrl(browserActivity.homeUrl);
                    } else {
                        browserActivity.x5WebView.reload();
                    }
                }
                // Posted to the layout's message queue one second after the refresh began,
                // whatever the reload's outcome.
                refreshLayout.postDelayed(new BackgroundTask(8, this), 1000L);
                tag();
                return;
            default:
                WebViewHandler webViewHandler2 = this.owner;
                ActivityHost browserActivity3 = webViewHandler2.target;
                if (browserActivity3.webContainer != null) {
                    String url2 = browserActivity3.systemWebView.getUrl();
                    tag();
                    System.currentTimeMillis();
                    // Same suffix test as mode 0, against the system WebView's URL.
                    if (url2 != null && url2.endsWith(TextCodec.decodeValue(decodeText("Y8eUxInDusO5xId4YXZEdWNTRFlXSEVnM2x0YXpBdWFIUnRZV0hFZzJURHVzU0bDusO5xIfHmseaxIk=")))) {
                        browserActivity3.systemWebView.loadUrl(browserActivity3.homeUrl);
                    } else {
                        browserActivity3.systemWebView.reload();
                    }
                }
                // Same one-second delay as mode 0, with code 9.
                refreshLayout.postDelayed(new BackgroundTask(9, this), 1000L);
                tag();
                return;
        }
    }

    public static String tag() {
        return "dsoa5bqslwe9rnzlbiiflftohp3gs2gel2jb6c7hfrt";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input if that fails
    public static String decodeText(String cipherText) {
        try {
            Calendar.getInstance();
            // Malformed Base64 throws and the catch returns the input as given.
            byte[] decodedBytes = Base64.decode(cipherText, 0);
            String decodedString = new String(decodedBytes);
            tag();
            checkPair("\u00fa\u00f9\u0107", "\u00fa\u00f9\u0107");
            String[] split = decodedString.split("\u00fa\u00f9\u0107");
            Looper.getMainLooper();
            // Only the piece after the first separator is kept; with none, split[1] throws and the
            // input is returned.
            cipherText = split[1];
        } catch (Exception e) {
            tag();
            return cipherText;
        }
        VelocityTracker.obtain();
        tag();
        System.currentTimeMillis();
        tag();
        System.currentTimeMillis();
        String replace = cipherText.replace("\\'", "'");
        Locale.getDefault();
        tag();
        checkPair("\\n", "\\n");
        tag();
        Calendar.getInstance();
        String replace2 = replace.replace("\\n", "\n");
        Collections.emptySet();
        tag();
        checkPair("\\r", "\\r");
        tag();
        // Backslash-r escapes are deleted rather than turned into carriage returns, after
        // backslash-quote and backslash-n are unescaped.
        String replace3 = replace2.replace("\\r", "");
        Calendar.getInstance();
        tag();
        return replace3;
    }

    public static void checkPair(String leftValue, String rightValue) {
    }
}
