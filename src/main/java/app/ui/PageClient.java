/*
 * A WebViewClient for the Tencent X5 WebView whose behavior depends on the mode given at
 * construction. Each override switches on that mode and casts the shared host object: mode 0 casts
 * it to ActivityHost, and the other branches cast it to WebViewController. In mode 0, link clicks
 * are kept in the view, sent to another browser, or handed off as intents. When a page finishes in
 * mode 0, the client tints the status bar, refreshes navigation and injects scripts. In the
 * controller modes, some links launch an Intent and the rest load in the page behind a progress
 * bar, and page start and finish report the URL or title to ActivityHost.searchOrLoad.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import app.browser.ActivityHost;
import app.browser.TextCodec;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.webview.WebViewController;
import app.dialog.AppUtils;
import app.config.AppConfig;

public final class PageClient extends WebViewClient {
    /**
     * Its type must match mode, because every override casts it without a check, and a mismatch
     * throws ClassCastException. Mode 0 needs an ActivityHost and any other mode needs a
     * WebViewController.
     */
    public final Object host;
    /**
     * Only 0 and 1 are tested: some overrides have a case 1 and send every other value to the
     * default branch, while the mode-0 overrides treat every non-zero value as the controller
     * mode.
     */
    public final int mode;

    public PageClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        emptyText();
    }

    /** Decodes a Base64 payload and returns its second field with escapes undone; falls back to the input. */
    public static String decodeString(String encoded) {
        String field;
        try {
            // Flag 0 is Base64.DEFAULT, and malformed input throws IllegalArgumentException, which
            // the catch below turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            TimeUnit.values();
            String text = new String(bytes);
            emptyText();
            discard("", "");
            String[] parts = text.split("");
            Executors.defaultThreadFactory();
            // Throws when the split yields fewer than two elements, which is also caught and
            // returns the original string.
            field = parts[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        System.currentTimeMillis();
        emptyText();
        Thread.yield();
        emptyText();
        discard("'", "'");
        // Turns backslash-escaped single quotes back into plain ones, so it\'s becomes it's.
        String unescaped = field.replace("\\'", "'");
        Resources.getSystem();
        emptyText();
        discard("", "");
        emptyText();
        discard("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Collections.emptySet();
        emptyText();
        emptyText();
        discard("", "");
        String result = withNewlines.replace("", "");
        SystemClock.uptimeMillis();
        emptyText();
        return result;
    }

    public static void discard(String first, String second) {}

    public static String emptyText() {
        return "";
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Mode 1 sends the request's URL to the String overload, whose default branch
                // treats the host as a WebViewController. Other modes keep the platform behavior.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                // Lowercased only for the scheme test. The keyword check below lowercases both
                // sides itself, so it is case-insensitive either way.
                String lowerCase = url.toLowerCase();
                ActivityHost browserActivity = (ActivityHost) this.host;
                if (ActivityHost.isWebScheme(browserActivity, lowerCase)) {
                    emptyText();
                    discard("", "");
                    // An empty keyword list keeps every web link in this view, because it returns
                    // false and the WebView loads it.
                    if (!AppConfig.urlKeywords.equals("")) {
                        emptyText();
                        for (String str : AppConfig.urlKeywords.split(",")) {
                            if (url.toLowerCase().contains(str.toLowerCase())) {
                                return false;
                            }
                        }
                        // No keyword matched: hand the link to another browser
                        ActivityHost.openInOtherBrowser(browserActivity.activity, url);
                        return true;
                    }
                    return false;
                }
                // A non-web scheme is never loaded by the WebView; openIntentUri receives it and
                // the click is consumed.
                ActivityHost.openIntentUri(browserActivity, url);
                return true;
            }
            default: {
                WebViewController host = (WebViewController) this.host;
                // Links that leave this block load inside the page with the progress bar shown
                loadInPage: {
                    Uri parse;
                    boolean startsWithFirst;
                    try {
                        emptyText();
                        discard("", "");
                        if (url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        discard("", "");
                        if (url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        Calendar.getInstance();
                        // ftp links break out of the block and load inside the page.
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        // A URL with no scheme also loads in the page, as does any exception
                        // thrown while testing the prefixes.
                        parse = Uri.parse(url);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInPage;
                        }
                        emptyText();
                        discard("", "");
                        startsWithFirst = url.startsWith(TextCodec.decodeValue(decodeString("")));
                    } catch (Exception unused) {
                        break loadInPage;
                    }
                    emptyText();
                    TimeUnit.values();
                    String schemePrefix = TextCodec.decodeValue(decodeString(""));
                    try {
                        if (!startsWithFirst) {
                            emptyText();
                            discard("", "");
                            if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                emptyText();
                                System.nanoTime();
                                if (!url.startsWith("")) {
                                    emptyText();
                                    discard("", "");
                                    if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                        emptyText();
                                        discard("", "");
                                        if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                            emptyText();
                                            discard("", "");
                                            if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                                emptyText();
                                                Locale.getDefault();
                                                if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                                    emptyText();
                                                    Locale.getDefault();
                                                    if (!url.startsWith(TextCodec.decodeValue(decodeString("")))
                                                            && !url.startsWith(schemePrefix)) {
                                                        emptyText();
                                                        Thread.currentThread();
                                                        if (!url.startsWith(TextCodec.decodeValue(decodeString("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(schemePrefix);
                        emptyText();
                        discard("", "");
                        final String action = TextCodec.decodeValue(decodeString(""));
                        // The decoded action and the parsed Uri form the Intent. If startActivity
                        // throws, for example when no activity can handle it, the empty catch
                        // below exits the block and the URL loads in the page instead.
                        final Intent intent = new Intent(action, parse);
                        host.activity.startActivity(intent);
                        return true;
                    } catch (Exception unused) {
                    }
                }
                // Resets the progress state before returning false, so the WebView loads the URL
                // itself. The default branch of onPageFinished later hides this bar.
                host.progress = 0;
                ProgressBar progressBar = host.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The arguments 0, 95 and 400 are passed to the controller's progress animation.
                host.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                emptyText();
                // Returning null supplies no replacement response, so the WebView fetches the
                // resource itself.
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(view, url);
                emptyText();
                return shouldInterceptRequest;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (mode) {
            case 1: {
                // The controller's ActivityHost may be null; when it is, the start is not
                // reported. Mode 1 does not call super here.
                ActivityHost browserActivity = ((WebViewController) this.host).host;
                if (browserActivity != null) {
                    browserActivity.searchOrLoad(str);
                }
                emptyText();
                return;
            }
            default:
                super.onPageStarted(webView, str, bitmap);
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (mode) {
            case 0: {
                super.onPageFinished(webView, str);
                emptyText();
                Parcel.obtain();
                String extraScript = "";
                ActivityHost browserActivity = (ActivityHost) this.host;
                // The status bar is tinted from the page only when no color is configured. The
                // pixel at x=100, y=3 near the top of the drawing cache picks the tone. The cache
                // may be null when it has not been built, and getPixel needs a bitmap at least 101
                // pixels wide and 4 high.
                if ("".equals(AppConfig.statusBarColor)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        AppUtils.setStatusBarTone(browserActivity, drawingCache.getPixel(100, 3));
                    }
                }
                // Posts message 0 to the activity's handler to run 5000 ms later, once on every
                // page finish.
                browserActivity.handler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so navigation buttons update
                // only on API level 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    browserActivity.updateNavButtons();
                }
                // Scripts run in a fixed order: the configured script, then the built-in one
                // unless disabled, then one assembled script. Every call passes a null callback,
                // so results are ignored.
                if (!"".equals(AppConfig.injectScript)) {
                    browserActivity.x5WebView.evaluateJavascript(AppConfig.injectScript, null);
                }
                if (!AppConfig.defaultScriptDisabled) {
                    WebView baseView = browserActivity.x5WebView;
                    emptyText();
                    discard("", "");
                    baseView.evaluateJavascript(TextCodec.decodeValue(decodeString("")), null);
                }
                WebView webView2 = browserActivity.x5WebView;
                emptyText();
                Calendar.getInstance();
                // The assembled script is a decoded prefix, then the optional extra part, then a
                // decoded suffix, joined in that order and sent in one call.
                StringBuilder sb = new StringBuilder(TextCodec.decodeValue(decodeString("")));
                if (AppConfig.extraScriptEnabled) {
                    emptyText();
                    discard("", "");
                    extraScript = TextCodec.decodeValue(decodeString(""));
                }
                StringBuilder append = sb.append(extraScript);
                emptyText();
                discard("", "");
                webView2.evaluateJavascript(append.append(TextCodec.decodeValue(decodeString(""))).toString(), null);
                emptyText();
                return;
            }
            default: {
                WebViewController webViewController = (WebViewController) this.host;
                // Hides the bar shown by shouldOverrideUrlLoading and reveals the web view before
                // reporting the page title through the host's searchOrLoad.
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                ActivityHost browserActivity = webViewController.host;
                if (browserActivity != null) {
                    browserActivity.searchOrLoad(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                emptyText();
                return;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (mode) {
            case 1:
                // Mode 1 cancels the handler, which aborts the load for any certificate error.
                // Other modes leave the decision to the superclass.
                sslErrorHandler.cancel();
                emptyText();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyText();
                return;
        }
    }
}
