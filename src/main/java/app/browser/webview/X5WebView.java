/*
 * Subclass of the X5 SDK WebView that WebViewHandler creates when AppConfig.useX5 is on. Only the
 * one-argument constructor, the one used there, turns on the drawing cache.
 */
package app.browser.webview;

import android.content.Context;
import android.util.AttributeSet;

/** The page view of the X5 engine (Tencent TBS); without an X5 core it runs on an inner system WebView. */
public class X5WebView extends com.tencent.smtt.sdk.WebView {
    public X5WebView(Context context) {
        super(context);
        // PageClient tints the status bar from the finished page's drawing cache.
        setDrawingCacheEnabled(true);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
