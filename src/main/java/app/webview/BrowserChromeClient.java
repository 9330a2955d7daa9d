/*
 * Connects a WebView's browser events to the shared WebController and its host activity. Page
 * progress drives the progress bar and the WebView's visibility, titles go to the host, and file
 * choosing and permission requests are handed to the activity. Fullscreen video is shown by adding
 * the page's view to the window's decor view and is undone in onHideCustomView; the controller's
 * customView field records whether a video is showing, so the two calls pair up. JavaScript alerts
 * and confirms become app dialogs whose buttons settle the JsResult.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.ActivityHost;
import app.browser.CoreApplication;
import org.greenrobot.eventbus.EventBus;
import app.codec.TaskRunner;
import app.config.AppConfig;
import app.dialog.AnalyticsEvent;
import app.ui.AlertBuilder;
import app.ui.PopupCountdownTimer;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Shared controller whose fields (progress, views, customView, callbacks, host) are both read
     * and written here, so changes are visible to every other user of the controller.
     */
    public final WebController state;

    public BrowserChromeClient(WebController controller) {
        state = controller;
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded
    public static String decodeBase64Part(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            // Index [1] keeps only the text between the first and second separator, so for "aXbXc"
            // with separator X the result is "b"; with no separator the lookup throws and the
            // catch returns the input unchanged.
            part = decoded.split("ce\u0111")[1];
        } catch (Exception e) {
            return encoded;
        }
        String unescaped = part.replace("\\'", "'");
        unescaped = unescaped.replace("\\n", "\n");
        return unescaped.replace("\\r", "");
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        WebController localClass = this.state;
        // Once the stored progress is already 95 or more, any report of 40 or higher animates the
        // bar from that value to 100.
        if (localClass.progress >= 95 && newProgress >= 40) {
            int i = localClass.progress;
            localClass.animateProgress(i, 100, 100);
        }
        // Thresholds are staggered: at 50 the progress bar is hidden (0 is VISIBLE, 8 is GONE) but
        // the page stays hidden until 60.
        if (newProgress >= 40 && localClass.progressBar.getVisibility() == 0) {
            localClass.progressBar.setVisibility(8);
        }
        if (newProgress >= 60 && localClass.webView.getVisibility() != 0) {
            localClass.webView.setVisibility(0);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        ActivityHost activityHost = ((ActivityHost) this.state.hostActivity);
        // The callback is parked on the activity for showUploadChooser to complete; returning true
        // tells the WebView the app will invoke it, so it must eventually be called.
        activityHost.systemFilesCallback = filePathCallback;

        activityHost.showUploadChooser();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        WebController webC = this.state;
        // Inflated once and cached on the controller, so later video loads reuse the same view.
        if (webC.customContainer == null) {
            webC.customContainer = LayoutInflater.from(webC.hostActivity).inflate(
                    R.layout.webview_progress_dialog,
                    null);
        }

        return webC.customContainer;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebController webC = this.state;
        ActivityHost host = webC.host;
        // The host may be unset, in which case the title is dropped.
        if (host != null) {
            host.searchOrLoad(title);
        }
    }

    @Override
    public void onHideCustomView() {
        WebController webC2;
        Activity localActivity;

        if (!AppConfig.blockFullscreenVideo) {
            webC2 = this.state;
            // A null customView means no video is showing, which also makes a repeated hide call a
            // no-op.
            if (webC2.customView == null) {
                return;
            }

            String orientPref = AppConfig.orientation;

            localActivity = webC2.hostActivity;

            // Portrait is requested unless the orientation setting equals the decoded constant, in
            // which case landscape is used.
            localActivity.setRequestedOrientation(!orientPref.equals(decodeBase64Part("xavHmsSRY2XEkWZhbHNlY2XEkWTHlsST")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            webC2.customView.setVisibility(8);
            ((ViewGroup) localActivity.getWindow().getDecorView()).removeView(webC2.customView);
            // customView is cleared before the callback runs, so any re-entry into this method
            // returns early at the null check.
            webC2.customView = null;
            webC2.customViewCallback.onCustomViewHidden();
            webC2.webView.setVisibility(0);
            // Restores the app's configured fullscreen mode, undoing the forced fullscreen set in
            // onShowCustomView.
            if (localActivity instanceof ActivityHost) {
                ((ActivityHost) localActivity).applyFullscreen(AppConfig.fullscreen);
            }
        }
    }

    @Override
    public boolean onJsAlert(final WebView webView, String url, String message, JsResult result) {
        WebController webC = this.state;
        // Any failure while building or showing the dialog cancels the JsResult, so the page is
        // not left waiting on the alert.
        try {
            Activity hostActivity = webC.hostActivity;
            Context ctx = webC.hostActivity;
            AlertBuilder builder = new AlertBuilder(hostActivity);
            builder.title = ctx.getString(R.string.app_name);
            builder.message = message;

            String positiveText = ctx.getString(R.string.ok);
            // OK and Cancel get separate listeners on the same JsResult, told apart by the code
            // passed in.
            JsResultListener positiveListener = new JsResultListener(result, 1);
            builder.positiveText = positiveText;
            builder.positiveListener = positiveListener;

            String negativeText = ctx.getString(R.string.cancel);
            JsResultListener negativeListener = new JsResultListener(result, 0);
            builder.negativeText = negativeText;
            builder.negativeListener = negativeListener;

            builder.show();
        } catch (Exception e) {
            result.cancel();
        }
        // Returning true tells the WebView the app shows the dialog itself instead of the default
        // one.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        WebController webC = this.state;

        AlertBuilder builder = new AlertBuilder(webC.hostActivity);
        builder.title = webC.hostActivity.getString(R.string.js_confirm_title);
        builder.message = message;

        String positiveText = webC.hostActivity.getString(R.string.ok);
        // Uses codes 3 and 2 rather than the alert's 1 and 0; unlike onJsAlert, a failure here is
        // not caught.
        JsResultListener positiveListener = new JsResultListener(result, 3);
        builder.positiveText = positiveText;
        builder.positiveListener = positiveListener;

        String negativeText = webC.hostActivity.getString(R.string.cancel);
        JsResultListener negativeListener = new JsResultListener(result, 2);
        builder.negativeText = negativeText;
        builder.negativeListener = negativeListener;

        builder.show();
        return true;
    }


    @Override
    public void onShowCustomView(View videoView, WebChromeClient.CustomViewCallback customViewCallback) {
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);

        String orientPref = AppConfig.orientation;

        // Records in app-wide state whether the orientation setting equals the decoded constant;
        // videoFullscreen is set even when video is blocked below.
        CoreApplication.videoPortrait = decodeBase64Part("ZsO6xJNjZcSRdHJ1ZWNlxJFhx5bElQ==").equals(orientPref);
        CoreApplication.videoFullscreen = true;

        WebController webC = this.state;
        Activity hostActivity = webC.hostActivity;

        // Fullscreen is applied before the blocking check, so the blocked branch must restore it
        // right away.
        if (hostActivity instanceof ActivityHost)
            ((ActivityHost) hostActivity).applyFullscreen(true);

        if (AppConfig.blockFullscreenVideo) {
            customViewCallback.onCustomViewHidden();
            if (hostActivity instanceof ActivityHost)
                ((ActivityHost) hostActivity).applyFullscreen(AppConfig.fullscreen);
        } else {
            this.state.webView.setVisibility(8);
            // Only one custom view is kept: a second request while one is showing is dismissed at
            // once, and the early return also skips the popup.
            if (webC.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(videoView, customViewCallback);
                return;
            }

            // A View can have only one parent, so the video view is detached before being added to
            // the decor view.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webC.customView = videoView;
            ((ViewGroup) hostActivity.getWindow().getDecorView()).addView(webC.customView, params);
            // The callback is kept so onHideCustomView can report the video as hidden.
            webC.customViewCallback = customViewCallback;
        }

        if (AppConfig.showVideoPopup) {
            ActivityHost hostAct = (ActivityHost) hostActivity;
            PopupWindow popup = hostAct.rotatePopup;
            popup.showAsDropDown(hostAct.findViewById(R.id.menu_16));
            new PopupCountdownTimer(popup).start();
        }

        super.onShowCustomView(videoView, customViewCallback);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The request is handled by a TaskRunner on the UI thread; code 4 selects what it does.
        this.state.hostActivity.runOnUiThread(new TaskRunner(this, 4, request));
    }
}
