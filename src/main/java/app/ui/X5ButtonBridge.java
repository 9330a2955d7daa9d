/*
 * Exposes four methods to page JavaScript through @JavascriptInterface, each a variant of one
 * routine. If the host's x5WebView has an extension, the method shows a long toast and builds a
 * Bundle with two booleans and one int. It then passes the bundle to the extension's
 * invokeMiscMethod. Every key, the toast text and the method name come from TextCodec.decodeValue
 * applied to decode's result. The four methods differ only in the values sent: custom button
 * true/false/2, page video false/false/1, lite window false/true/2, X5 button false/false/2.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.browser.ActivityHost;
import app.browser.TextCodec;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class X5ButtonBridge {
    /**
     * Source of the x5WebView read by every bridge method, and the Context for each toast.
     */
    public final ActivityHost host;

    public X5ButtonBridge(ActivityHost browserActivity) {
        this.host = browserActivity;
        marker();
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        // Without an extension nothing is shown or sent, so a call from the page does nothing; the
        // extension is fetched a second time below instead of being kept from this check.
        if (this.host.x5WebView.getX5WebViewExtension() != null) {
            marker();
            SystemClock.uptimeMillis();
            // The toast appears before the bundle is built or sent, so the user sees it even if
            // the later call fails.
            Toast.makeText(this.host, TextCodec.decodeValue(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            ViewConfiguration.getPressedStateDuration();
            // Keys, toast text and method name all pass through the same decode then decodeValue
            // chain, so a change to either helper changes every one of them at once.
            bundle.putBoolean(TextCodec.decodeValue(decode("")), true);
            marker();
            VelocityTracker.obtain();
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            Resources.getSystem();
            bundle.putInt(TextCodec.decodeValue(decode("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.x5WebView.getX5WebViewExtension();
            marker();
            Collections.emptySet();
            // The bundle goes to invokeMiscMethod under a decoded method name; its return value is
            // discarded.
            x5WebViewExtension.invokeMiscMethod(TextCodec.decodeValue(decode("")), bundle);
        }
        marker();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (this.host.x5WebView.getX5WebViewExtension() != null) {
            marker();
            VelocityTracker.obtain();
            Toast.makeText(this.host, TextCodec.decodeValue(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            noop("", "");
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            noop("", "");
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            noop("", "");
            bundle.putInt(TextCodec.decodeValue(decode("")), 1);
            IX5WebViewExtension x5WebViewExtension = this.host.x5WebView.getX5WebViewExtension();
            marker();
            TimeUnit.values();
            x5WebViewExtension.invokeMiscMethod(TextCodec.decodeValue(decode("")), bundle);
        }
        marker();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (this.host.x5WebView.getX5WebViewExtension() != null) {
            marker();
            noop("", "");
            Toast.makeText(this.host, TextCodec.decodeValue(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            noop("", "");
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            VelocityTracker.obtain();
            bundle.putBoolean(TextCodec.decodeValue(decode("")), true);
            marker();
            ViewConfiguration.getLongPressTimeout();
            bundle.putInt(TextCodec.decodeValue(decode("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.x5WebView.getX5WebViewExtension();
            marker();
            noop("", "");
            x5WebViewExtension.invokeMiscMethod(TextCodec.decodeValue(decode("")), bundle);
        }
        marker();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (this.host.x5WebView.getX5WebViewExtension() != null) {
            marker();
            noop("", "");
            Toast.makeText(this.host, TextCodec.decodeValue(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            noop("", "");
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            System.currentTimeMillis();
            bundle.putBoolean(TextCodec.decodeValue(decode("")), false);
            marker();
            Thread.currentThread();
            bundle.putInt(TextCodec.decodeValue(decode("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.x5WebView.getX5WebViewExtension();
            marker();
            Looper.getMainLooper();
            x5WebViewExtension.invokeMiscMethod(TextCodec.decodeValue(decode("")), bundle);
        }
        marker();
    }

    public static String marker() {
        return "";
    }

    public static void noop(String str, String str2) {
    }

    // Decodes a Base64 payload and unescapes its second separated part; returns the input unchanged on failure.
    public static String decode(String str) {
        String str2;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(str, 0);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            marker();
            // Element 1 of the split is taken; if fewer than two elements result, the index throws
            // and the catch returns the input unchanged, as it does when the Base64 is invalid.
            String[] split = decoded.split("");
            System.currentTimeMillis();
            str2 = split[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        Locale.getDefault();
        marker();
        System.currentTimeMillis();
        marker();
        // Quote unescaping runs first, before the two later replacements.
        str2 = str2.replace("\\'", "'");
        System.nanoTime();
        marker();
        noop("", "");
        marker();
        Runtime.getRuntime();
        str2 = str2.replace("", "\n");
        marker();
        noop("", "");
        marker();
        SystemClock.uptimeMillis();
        str2 = str2.replace("", "");
        SystemClock.elapsedRealtime();
        marker();
        return str2;
    }
}
