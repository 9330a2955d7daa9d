/*
 * Sets up a SystemWebView for browsing and drives its progress bar. The constructor builds a
 * WebClient and a BrowserChromeClient bound to this controller and registers a JsBridge under a
 * decoded name. It loads the text zoom from shared preferences, applies page, cache, storage and
 * focus settings, styles the progress bar, and attaches the two clients last. animateProgress
 * keeps at most one progress animation, and its listeners receive this controller.
 * CoreApplication.instance must be set before construction.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.TextCodec;
import app.browser.CoreApplication;
import app.browser.ActivityHost;
import app.browser.webview.SystemWebView;
import app.ui.WebClient;
import app.dialog.AppUtils;
import app.config.AppConfig;
import app.util.ConfigHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WebController {
    public final ActivityHost host;
    public final SystemWebView webView;
    public final ProgressBar progressBar;
    public final Activity hostActivity;

    public final WebSettings settings;

    // 自定义全屏用：
    public View customView;
    /**
     * The constructor leaves these three fields null.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customContainer;

    public int progress = 0;
    /**
     * Holds the single current progress animation; animateProgress cancels it if it is running and
     * then replaces it.
     */
    public ValueAnimator progressAnimator;

    public WebController(
            ActivityHost host,
            SystemWebView webView,
            ProgressBar progressBar,
            Activity hostActivity
    ) {
        new ArrayList<>();
        // Both clients get this before host, webView and the other final fields are assigned, so
        // anything they read from it inside their own constructors is still null.
        WebClient webClient = new WebClient(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.hostActivity = hostActivity;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        temporary();
        ViewConfiguration.getLongPressTimeout();
        // Page JavaScript reaches the JsBridge methods through the global name produced by this
        // decode chain.
        webView.addJavascriptInterface(jsBridge, TextCodec.decodeValue(decodeFunc("w7rHmsSTZcO5xJF4NXJGcThTTFlXSEVnMnBoZG1GZmIySnFZV0hFZys2ZmlNZVd4STA9ZcO5xJHun4jDvMST")));
        int blockFlag = ConfigHolder.value;
        settings.setBlockNetworkImage(false);
        Context context = CoreApplication.instance;
        if (context == null) {
            // Construction fails with this exception if the application instance has not been set
            // yet.
            throw new IllegalStateException();
        }
        // The current static zoom acts as the fallback when the "ts" key has never been stored.
        int defaultZoom = AppUtils.textZoom;
        SharedPreferences preferences = AppUtils.preferences;
        temporary();
        noop("spn", "spn");
        if (preferences == null) {
            // Creates the shared preference file lazily and caches it in AppUtils so later reads
            // reuse it.
            AppUtils.preferences = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences storedPreferences = AppUtils.preferences;
        temporary();
        noop("ts", "ts");
        // Stored zoom below 50 is reset to 100 and saved. For example, a stored 40 becomes 100, a
        // stored 120 is kept, and a missing key with a static default of 0 also ends at 100.
        if ((AppUtils.textZoom = storedPreferences.getInt("ts", defaultZoom)) < 50) {
            AppUtils.textZoom = 100;
            Context saveContext = CoreApplication.instance;
            if (saveContext == null) {
                throw new IllegalStateException();
            }
            int zoom = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences =
                        saveContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected zoom is on disk before the settings
            // are applied.
            AppUtils.preferences.edit().putInt("ts", zoom).commit();
        }
        settings.setTextZoom(AppUtils.textZoom);
        WebSettings sSetting = webView.getSettings();
        sSetting.setJavaScriptEnabled(true);
        sSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        sSetting.setAllowFileAccess(true);
        sSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        sSetting.setSupportZoom(false);
        sSetting.setBuiltInZoomControls(false);
        sSetting.setDisplayZoomControls(false);
        sSetting.setUseWideViewPort(true);
        sSetting.setSupportMultipleWindows(false);
        sSetting.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        temporary();
        noop("", "");
        // An empty user agent keeps the WebView default. null is not empty and is passed through,
        // and Android also treats null as the default.
        if (!"".equals(userAgent)) {
            sSetting.setUserAgentString(AppConfig.userAgent);
        }
        // The cache flag chooses between normal cache use and always loading from the network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            sSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            sSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        sSetting.setDatabaseEnabled(true);
        Context applicationContext = webView.getContext().getApplicationContext();
        temporary();
        noop("w7xixJVlw7nEkTdwK0l4NWJFaldGaHhJTmpZV05vWldGaHhJTm14NWpFanc9PWXDucSRZGPEgQ==",
                "w7xixJVlw7nEkTdwK0l4NWJFaldGaHhJTmpZV05vWldGaHhJTm14NWpFanc9PWXDucSRZGPEgQ==");
        // getDir creates the directory if needed; the returned path is discarded, so this call
        // only makes sure the directory exists.
        applicationContext
                .getDir(TextCodec.decodeValue(decodeFunc("w7xixJVlw7nEkTdwK0l4NWJFaldGaHhJTmpZV05vWldGaHhJTm14NWpFanc9PWXDucSRZGPEgQ==")), Context.MODE_MULTI_PROCESS).getPath();
        sSetting.setDomStorageEnabled(true);
        sSetting.setGeolocationEnabled(true);
        Context webContext = webView.getContext();
        temporary();
        noop("w7xjxINlw7nEkVptYkVqMkZoeElOa1lYUmhZbUZ6WldGaHhJUER2R1BFa1E9PWXDucSRw7llxIM=",
                "w7xjxINlw7nEkVptYkVqMkZoeElOa1lYUmhZbUZ6WldGaHhJUER2R1BFa1E9PWXDucSRw7llxIM=");
        String appCacheDir = webContext
                .getDir(TextCodec.decodeValue(decodeFunc("w7xjxINlw7nEkVptYkVqMkZoeElOa1lYUmhZbUZ6WldGaHhJUER2R1BFa1E9PWXDucSRw7llxIM=")), Context.MODE_MULTI_PROCESS).getPath();
        // Databases go in the second directory created just above.
        sSetting.setDatabasePath(appCacheDir);
        sSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        sSetting.setLoadsImagesAutomatically(true);
        sSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        sSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Enables the view and requests focus several ways so the page can take key and touch
        // input at once.
        this.webView.setEnabled(true);
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // Negative side padding pulls the bar five pixels past each edge.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after all settings are in place, so their callbacks see
        // the configured view.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(webChromeClient);
        temporary();
    }

    /**
     * Animates from start to end over duration milliseconds with deceleration. For example, (30,
     * 80, 300) rises quickly from 30 and eases into 80 after 300 ms. Update listeners are removed
     * before cancel, so the old animator stops pushing values. Its end listener is not removed,
     * and it still fires when the animator is cancelled.
     */
    public final void animateProgress(int start, int end, int duration) {
        if ((progressAnimator != null && progressAnimator.isRunning())) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressEndListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        temporary();
    }

    // Decodes Base64 text and returns the part after the separator, unescaped; the input on failure.
    public static String decodeFunc(String s) {
        String sourceStr;
        try {
            Executors.defaultThreadFactory();
            byte[] decodedBytes = Base64.decode(s, 0);
            Thread.currentThread();
            String decodedString = new String(decodedBytes);
            temporary();
            SystemClock.uptimeMillis();
            // Yet another separator, so this copy only decodes literals written for this class.
            String[] parts = decodedString.split("e\u00f9\u0111");
            Runtime.getRuntime();
            sourceStr = parts[1];
        } catch (Exception e) {
            temporary();
            return s;
        }
        temporary();
        noop("\\'", "\\'");
        temporary();
        Collections.emptySet();
        String unescapedQuotes = sourceStr.replace("\\'", "'");
        Thread.currentThread();
        temporary();
        Looper.getMainLooper();
        temporary();
        TimeUnit.values();
        String unescapedLines = unescapedQuotes.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        temporary();
        noop("\\r", "\\r");
        temporary();
        noop("", "");
        // Returns the text after the first separator with quotes and newlines unescaped and
        // carriage-return escapes dropped. Any failure before this point returns the input
        // instead.
        String result = unescapedLines.replace("\\r", "");
        Thread.currentThread();
        temporary();
        return result;
    }

    public static String temporary() {
        return "sglqh8r9an192lie6fs9";
    }

    // Intentionally empty.
    public static void noop(String s, String s1) {}
}
