/*
 * WebViewClient shared by two kinds of host, chosen by the mode and owner given at construction:
 * an ActivityHost browser in mode 0 and a WebController otherwise. For the browser, web URLs are
 * kept in the page or sent to another browser according to a configured keyword list, and each
 * finished page gets configured and built-in scripts injected, a delayed handler message and
 * refreshed navigation buttons. For the controller, URLs are either loaded in place behind an
 * animated progress bar or handed to the system as an Intent; page start and finish pass the URL
 * and title to the host's searchOrLoad, and SSL errors cancel the load. Several overrides test for
 * mode 1 rather than 0, so a mode other than 0 or 1 mixes both behaviours.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.browser.TextCodec;
import app.browser.ActivityHost;
import app.webview.WebController;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// Mode 0 serves an ActivityHost, mode 1 a WebController.
public final class WebClient extends WebViewClient {
    public final int mode;
    /**
     * Cast to ActivityHost or WebController per branch, so it must match the mode or the first
     * callback throws ClassCastException.
     */
    public final Object owner;

    public WebClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        marker();
    }

    // Decodes a Base64 value and unescapes it; returns the input unchanged if it cannot be decoded.
    public static String decodeValue(String encoded) {
        String value;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String raw = new String(bytes);
            marker();
            discardPair("", "");
            // If Base64 decoding fails or the split yields fewer than two pieces, the catch
            // returns the argument unchanged.
            value = raw.split("")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        TimeUnit.values();
        marker();
        discardPair("\\'", "\\'");
        marker();
        discardPair("'", "'");
        String unquoted = value.replace("\\'", "'");
        marker();
        marker();
        Locale.getDefault();
        String withNewlines = unquoted.replace("", "\n");
        SystemClock.uptimeMillis();
        marker();
        Calendar.getInstance();
        marker();
        discardPair("", "");
        String result = withNewlines.replace("", "");
        Locale.getDefault();
        marker();
        return result;
    }

    public static void discardPair(String verbose, String key) {
    }

    public static String marker() {
        return "";
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (mode) {
        case 0: {
            // The lowercased copy is used only for the scheme test; keyword matching below
            // lowercases both sides itself.
            String lowerUrl = url.toLowerCase();
            ActivityHost activity = (ActivityHost) owner;
            // Non-web schemes go to openIntentUri and the method returns true, so the WebView does
            // not try to load them.
            boolean isWebUrl = ActivityHost.isWebScheme(activity, lowerUrl);
            boolean handled = true;
            if (isWebUrl) {
                String keywords = AppConfig.urlKeywords;
                marker();
                discardPair("", "");
                // With an empty keyword list, handled becomes false and the WebView loads every
                // web URL itself.
                if (!keywords.equals("")) {
                    String keywordList = AppConfig.urlKeywords;
                    marker();
                    SystemClock.uptimeMillis();
                    // URLs matching a configured keyword stay in the WebView; all others open outside it.
                    for (String keyword : keywordList.split(",")) {
                        if (url.toLowerCase().contains(keyword.toLowerCase())) {
                            return false;
                        }
                    }
                    ActivityHost.openInOtherBrowser(activity.activity, url);
                    return handled;
                }
                handled = false;
            } else {
                ActivityHost.openIntentUri(activity, url);
            }
            return handled;
        }
        default: {
            WebController controller = (WebController) owner;
            // Every break out of this labeled block, and any exception inside it, skips to the
            // progress-bar code after the try so the WebView loads the URL itself.
            loadInPage:
            try {
                marker();
                if (url.startsWith(TextCodec.decode(decodeValue("")))) {
                    break loadInPage;
                }
                marker();
                discardPair("", "");
                if (url.startsWith(TextCodec.decode(decodeValue("")))) {
                    break loadInPage;
                }
                marker();
                TimeUnit.values();
                // ftp URLs and URLs without a scheme are also kept in the WebView.
                if (url.startsWith("ftp")) {
                    break loadInPage;
                }
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    break loadInPage;
                }
                marker();
                VelocityTracker.obtain();
                boolean startsWith = url.startsWith(TextCodec.decode(decodeValue("")));
                marker();
                Looper.getMainLooper();
                String prefix = TextCodec.decode(decodeValue(""));
                if (!startsWith) {
                    marker();
                    ViewConfiguration.getLongPressTimeout();
                    if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
                        marker();
                        discardPair("", "");
                        if (!url.startsWith("")) {
                            marker();
                            discardPair("", "");
                            if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
                                marker();
                                discardPair("", "");
                                if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
                                    marker();
                                    discardPair("", "");
                                    if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
                                        marker();
                                        discardPair("", "");
                                        if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
                                            marker();
                                            Thread.currentThread();
                                            if (!url.startsWith(TextCodec.decode(decodeValue("")))
                                                    && !url.startsWith(prefix)) {
                                                marker();
                                                discardPair("", "");
                                                if (!url.startsWith(TextCodec.decode(decodeValue("")))) {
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
                url.startsWith(prefix);
                marker();
                Parcel.obtain();
                // Other schemes are handed to the system.
                String action = TextCodec.decode(decodeValue(""));
                // The Intent pairs a decoded action with the parsed Uri; if startActivity throws,
                // for example when no app can handle it, the catch falls back to loading in the
                // page.
                Intent intent = new Intent(action, uri);
                controller.hostActivity.startActivity(intent);
                return true;
            } catch (Exception e) {
                // fall back to loading the page in the WebView
            }
            // Progress is reset to 0 and the bar shown before animateProgress is called with 0, 95
            // and 400; onPageFinished later hides the bar.
            controller.progress = 0;
            ProgressBar progressBar = controller.progressBar;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            controller.animateProgress(0, 95, 400);
            return false;
        }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest request) {
        switch (mode) {
        case 1:
            // Mode 1 reuses the String overload's routing; other modes use the platform default,
            // which itself forwards to the String overload, so mode 0 routing still runs.
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        default:
            return super.shouldOverrideUrlLoading(webView, request);
        }
    }


    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (mode) {
        case 1: {
            // In mode 1 the starting URL is passed to the host's searchOrLoad; a null host is
            // skipped.
            ActivityHost activity = ((WebController) owner).host;
            if (activity != null) {
                activity.searchOrLoad(url);
            }
            marker();
            break;
        }
        default:
            super.onPageStarted(webView, url, favicon);
            marker();
            break;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
        case 0: {
            super.onPageFinished(webView, url);
            ActivityHost activity = (ActivityHost) owner;
            // Each finished page schedules message 0 on the host's handler 5000 ms later.
            activity.handler.sendEmptyMessageDelayed(0, 5000L);
            // The SDK level is parsed from the version string, and navigation buttons are
            // refreshed only on API 16 and above.
            if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                activity.updateNavButtons();
            }
            String injectScript = AppConfig.injectScript;
            marker();
            String extraScript = "";
            // Scripts run in order: the configured injectScript when non-empty, then the built-in
            // script unless defaultScriptDisabled is set, then one combined script evaluated last.
            if (!"".equals(injectScript)) {
                activity.systemWebView.evaluateJavascript(AppConfig.injectScript, null);
            }
            if (!AppConfig.defaultScriptDisabled) {
                WebView pageView = activity.systemWebView;
                marker();
                pageView.evaluateJavascript(TextCodec.decode(decodeValue("")), null);
            }
            WebView pageView = activity.systemWebView;
            marker();
            TimeUnit.values();
            String script = TextCodec.decode(decodeValue(""));
            StringBuilder builder = new StringBuilder(script);
            if (AppConfig.extraScriptEnabled) {
                marker();
                SystemClock.elapsedRealtime();
                extraScript = TextCodec.decode(decodeValue(""));
            }
            // The combined script is a decoded base, the extra part only when extraScriptEnabled
            // is set (otherwise empty), then a decoded suffix, sent in a single evaluateJavascript
            // call.
            StringBuilder fullScript = builder.append(extraScript);
            marker();
            discardPair("", "");
            pageView.evaluateJavascript(fullScript.append(TextCodec.decode(decodeValue(""))).toString(), null);
            marker();
            break;
        }
        default: {
            WebController controller = (WebController) owner;
            // Hiding the bar and showing the web view completes the progress shown when loading
            // began.
            controller.progressBar.setVisibility(View.GONE);
            controller.webView.setVisibility(View.VISIBLE);
            ActivityHost activity = controller.host;
            if (activity != null) {
                // After loading, the page title rather than the URL is passed to the host's
                // searchOrLoad.
                activity.searchOrLoad(webView.getTitle());
            }
            super.onPageFinished(webView, url);
            marker();
            break;
        }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
        case 1:
            marker();
            // Returning null in mode 1 lets the WebView fetch every resource normally.
            return null;
        default: {
            WebResourceResponse response = super.shouldInterceptRequest(webView, url);
            marker();
            return response;
        }
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        switch (mode) {
        case 1:
            // Mode 1 cancels on any SSL error, so the page is not loaded; other modes keep the
            // platform's default handling.
            handler.cancel();
            marker();
            break;
        default:
            super.onReceivedSslError(webView, handler, sslError);
            marker();
            break;
        }
    }
}
