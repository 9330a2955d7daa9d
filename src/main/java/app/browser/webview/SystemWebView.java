/*
 * Subclass of the platform WebView with its two standard constructors; WebViewHandler creates it
 * as the page view when AppConfig.useX5 is off.
 */
package app.browser.webview;

import android.content.Context;
import android.util.AttributeSet;

/** The page view of the system engine (android.webkit). */
public class SystemWebView extends android.webkit.WebView {
    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
