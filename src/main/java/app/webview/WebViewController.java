/*
 * Builds the WebView setup for one ActivityHost. The constructor registers the JavaScript bridge,
 * loads and stores the text zoom, applies WebSettings and X5 extension options, styles the
 * progress bar and attaches PageClient and WebViewChromeHandler. The clients are attached last,
 * after all settings. The public fields are shared state that the chrome handler reads and writes
 * for progress, video views and their callback. animateProgress moves the bar between two values
 * and replaces any running animation.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import app.browser.ActivityHost;
import app.browser.CoreApplication;
import app.browser.TextCodec;
import app.browser.webview.X5WebView;
import app.dialog.AppUtils;
import app.ui.PageClient;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.config.AppConfig;

/**
 * Sets up the WebView component: settings, JavaScript bridge,
 * WebViewClient, WebChromeClient and progress bar.
 */
public final class WebViewController {

    /**
     * May be null. The chrome handler checks it before forwarding page titles.
     */
    public final ActivityHost host;
    public final X5WebView webView;
    public final WebSettings settings;

    public final ProgressBar progressBar;

    /**
     * Holds the latest animation, so a new call can cancel the one before it.
     */
    public ValueAnimator progressAnimator;

    /**
     * Read by the chrome handler to decide whether to jump the bar to 100.
     */
    public int progress = 0;

    public final Activity activity;

    /**
     * Non-null only while a fullscreen custom view is attached to the decor view. Set and cleared
     * by the chrome handler.
     */
    public View videoView;
    /**
     * Saved when a custom view is shown and called when it is hidden.
     */
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Created lazily by the chrome handler and reused.
     */
    public View loadingView;

    public WebViewController(ActivityHost host, X5WebView webView,
                             ProgressBar progressBar, Activity activity) {
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();

        JsBridge2 jsBridge = new JsBridge2(this);
        emptyTagM();

        // The bridge is registered under a decoded name, which is the object name page scripts
        // use.
        webView.addJavascriptInterface(jsBridge,
                TextCodec.decodeValue(decodeTextM("")));

        boolean blockImages = false;
        settings.setBlockNetworkImage(blockImages);

        // apply the stored text size; values below 50 are reset to 100 and stored
        Context appCtx = CoreApplication.instance;
        // CoreApplication.instance must be set before this constructor runs, or construction
        // fails.
        if (appCtx == null) throw new IllegalStateException();

        int saved = AppUtils.textZoom;
        SharedPreferences prefs = AppUtils.preferences;
        emptyTagM();
        if (prefs == null) {
            // The shared preferences handle is opened once and cached in AppUtils for later reads
            // and writes.
            prefs = appCtx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            AppUtils.preferences = prefs;
        }
        SharedPreferences p = AppUtils.preferences;

        // The current AppUtils.textZoom is used as the default when no value is stored.
        saved = p.getInt("", saved);
        AppUtils.textZoom = saved;
        // Example: a stored value of 30 becomes 100 and is written back. A stored value of 120 is
        // kept as it is.
        if (saved < 50) {
            saved = 100;
            AppUtils.textZoom = saved;
            Context cx = CoreApplication.instance;
            if (cx == null) throw new IllegalStateException();
            int v = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences = cx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is stored before settings are
            // applied.
            AppUtils.preferences.edit().putInt("", v).commit();
        }
        this.settings.setTextZoom(AppUtils.textZoom);

        // --- WebSettings configuration ---
        WebSettings s = webView.getSettings();
        // JavaScript is on, and scripts may open windows. Multiple windows are off, so such opens
        // stay in this view.
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        // Wide viewport plus overview mode lays pages out at full width and fits them to the
        // screen. Zoom and its controls are off.
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);

        String ua = AppConfig.userAgent;
        emptyTagM();
        // The default user agent is kept unless AppConfig supplies a non-empty one.
        if (!"".equals(ua)) {
            s.setUserAgentString(AppConfig.userAgent);
        }

        // Settings config
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            // LOAD_DEFAULT lets responses come from cache according to HTTP headers. LOAD_NO_CACHE
            // always loads from the network.
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // App cache follows the same config flag, and its size is unbounded.
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        s.setAppCacheMaxSize(Long.MAX_VALUE);

        Context appContext = webView.getContext().getApplicationContext();
        emptyTagM();
        // The cache and database storage paths are private app directories whose names are decoded
        // constants.
        s.setAppCachePath(appContext.getDir(TextCodec.decodeValue(decodeTextM("")),
                Context.MODE_MULTI_PROCESS).getPath());
        Context db = webView.getContext();
        emptyTagM();
        s.setDatabasePath(db.getDir(TextCodec.decodeValue(decodeTextM("")),
                Context.MODE_MULTI_PROCESS).getPath());

        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The X5 options are set only when the WebView returns an extension. Without one, this
        // block and the scrollbar setting are skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyTagM();
            bundle.putBoolean(TextCodec.decodeValue(decodeTextM("")), true);
            emptyTagM();
            bundle.putBoolean(TextCodec.decodeValue(decodeTextM("")), false);
            emptyTagM();
            bundle.putInt(TextCodec.decodeValue(decodeTextM("")), 1);
            webView.getX5WebViewExtension()
                    .invokeMiscMethod(TextCodec.decodeValue(decodeTextM("")),
                            bundle);
        }

        // disable scrollbar fading
        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if (ext != null) {
            ext.setScrollBarFadingEnabled(false);
        }

        // Focus is requested in several ways so the WebView receives key and touch input.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // progress bar style
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(android.graphics.Color.rgb(86, 146, 165));
        // Negative horizontal padding draws the bar slightly past both edges.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // clients
        PageClient webViewClient = new PageClient(1, this);
        WebViewChromeHandler chromeClient = new WebViewChromeHandler(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Animate the progress bar from {@code fromProgress} to {@code toProgress}
     * over {@code duration} ms.
     */
    public void animateProgress(final int fromProgress, final int toProgress, int duration) {
        // A running animation is stopped and its update listeners removed first, so it cannot
        // write progress after the new one starts.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(fromProgress, toProgress);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressEndListener(1, this));
        progressAnimator.setDuration(duration);
        // The decelerating interpolator moves fast at first and slows near toProgress.
        // onProgressChanged uses this to finish 96 to 100 in 100 ms.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        emptyTagM();
    }

    public static String decodeTextM(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            emptyTagM();
            String b64 = new String(bytes);
            // Element 1 of the split is taken. If there is none, the exception sends control to
            // the catch block.
            String inner = b64.split("")[1];
            return inner
                    .replace("\\'", "'")
                    .replace("", "\n")
                    .replace("", "");
        } catch (Exception ignored) {
            // On any failure the input is returned unchanged.
            return encoded;
        }
    }

    public static String emptyTagM() {
        return "";
    }
}
