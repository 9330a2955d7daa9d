/*
 * Builds the activity's page area on the main thread when message 1 arrives. It picks the X5 or
 * the system engine from AppConfig.useX5 and adds the page view to the web frame. It then attaches
 * that engine's controller, client, download listener, long-press menu and pull-to-refresh
 * handler. The created view is stored on the activity both in its engine-specific field and in
 * webContainer.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import app.browser.ActivityHost;
import app.browser.webview.SystemWebView;
import app.browser.webview.X5WebView;
import app.codec.PermissionCallback;
import app.config.AppConfig;
import app.dialog.HitTestLongClickHandler;
import app.dialog.LegacyHitTestLongClickHandler;
import app.ui.DownloadStarter;
import app.ui.PageClient;
import app.ui.PullRefreshHandler;
import app.ui.WebClient;
import app.ui.X5ButtonBridge;
import app.webview.R;
import app.webview.WebController;
import app.webview.WebViewController;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/** Main-thread messages of the activity: 1 builds the page area (once, after onCreate), 0 clears the clipboard. */
public final class WebViewHandler extends Handler {
    public final ActivityHost target;

    public WebViewHandler(ActivityHost target) {
        // Bound to the main looper, so the views are built on the UI thread whichever thread posts
        // the message.
        super(Looper.getMainLooper());
        this.target = target;
    }

    @Override
    public void handleMessage(Message message) {
        ActivityHost a = this.target;
        if (message.what == 0) {
            a.clearClipboard();
            return;
        }
        if (message.what != 1) {
            return;
        }
        // The progress bar must exist before the controllers below receive a.progressBar.
        a.initProgressBar();
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) a.findViewById(R.id.refresh_frame);
        FrameLayout frame = (FrameLayout) a.findViewById(R.id.web_frame);
        if (AppConfig.useX5) {
            X5WebView x5 = a.x5WebView = new X5WebView(a);
            a.webContainer = x5;
            frame.addView(x5, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            new WebViewController(a, x5, a.progressBar, a);
            // Set after the controller's own client, so that the activity's client (schemes, scripts, nav buttons) is the one used.
            x5.setWebViewClient(new PageClient(0, a));
            x5.setDownloadListener(new PermissionCallback(21, a));
            x5.setOnLongClickListener(new HitTestLongClickHandler(a, x5));
            x5.addJavascriptInterface(new X5ButtonBridge(a), "X5ButtonBridge");
            // The last argument is 0 on the X5 branch and 1 on the system branch; otherwise the
            // two pull-to-refresh setups are the same.
            ptr.setPtrHandler(new PullRefreshHandler(this, ptr, 0));
            // The X5 settings check runs only on this branch, once the view and its handlers are
            // in place.
            a.checkX5Settings();
        } else {
            SystemWebView web = a.systemWebView = new SystemWebView(a);
            a.webContainer = web;
            frame.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            new WebController(a, web, a.progressBar, a);
            web.setWebViewClient(new WebClient(0, a));
            web.setDownloadListener(new DownloadStarter(a));
            web.setOnLongClickListener(new LegacyHitTestLongClickHandler(a, web));
            ptr.setPtrHandler(new PullRefreshHandler(this, ptr, 1));
        }
        // With the start page off, the home page loads as soon as the view exists.
        if (!AppConfig.showStartPage) {
            a.loadHomePage();
        }
    }
}
