/*
 * Handles browser-level WebView events for a WebViewController and works on its shared state:
 * video and custom views, the progress bar, the WebView's visibility and the host activity. Page
 * alerts, confirms and geolocation prompts are shown as AlertBuilder dialogs whose listeners
 * settle the pending result. A fullscreen video view is added to the window's decor view in
 * onShowCustomView and removed in onHideCustomView. The two are linked through
 * controller.videoView and controller.customViewCallback, so a hide only does work after a
 * successful show. File chooser requests store their callback on the ActivityHost, which shows the
 * upload chooser.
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
import android.widget.LinearLayout;

import app.browser.ActivityHost;
import app.browser.CoreApplication;
import app.browser.TextCodec;
import org.greenrobot.eventbus.EventBus;
import app.codec.TaskRunner;
import app.dialog.AnalyticsEvent;
import app.ui.AlertBuilder;
import app.ui.ButtonListener2;
import app.ui.PopupCountdownTimer;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.config.AppConfig;

import java.net.URL;

public final class WebViewChromeHandler extends WebChromeClient {

    /**
     * Shared with WebViewController and PageClient. All view, activity and video state is read and
     * written through it.
     */
    public final WebViewController controller;

    public WebViewChromeHandler(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on first request and cached on the controller, so later calls return the same
        // view.
        if (controller.loadingView == null) {
            controller.loadingView = LayoutInflater.from(controller.activity)
                    .inflate(R.layout.webview_progress_dialog, null);
        }
        return controller.loadingView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissionsCallback callback) {
        // The dialog text and button labels are decoded constants passed through
        // TextCodec.decodeValue.
        String hostPrefix = TextCodec.decodeValue(decodeTextK(""));
        try {
            AlertBuilder alert = new AlertBuilder(controller.activity);
            alert.title = controller.activity.getString(R.string.app_name);
            // message names the host of the current page
            alert.message = hostPrefix + new URL(controller.webView.getUrl()).getHost()
                      + TextCodec.decodeValue(decodeTextK(""));
            String posLabel = TextCodec.decodeValue(decodeTextK(""));
            alert.positiveText = posLabel;
            // The positive button gets the callback and origin so the decision can be returned to
            // the WebView. The negative button gets a plain ButtonListener2.
            alert.positiveListener = new ClickHandler(callback, origin, 0);
            String negLabel = TextCodec.decodeValue(decodeTextK(""));
            alert.negativeText = negLabel;
            alert.negativeListener = new ButtonListener2(4);
            alert.show();
        } catch (Exception ignored) {
        }
        // The super call runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        // When fullscreen video is blocked, onShowCustomView never stores a video view, so there
        // is nothing to undo.
        if (AppConfig.blockFullscreenVideo) {
            return;
        }
        if (controller.videoView == null) {
            return;
        }

        // Requests portrait unless AppConfig.orientation equals the decoded constant, in which
        // case it requests landscape.
        boolean isPortrait = !AppConfig.orientation.equals(
                 decodeTextK(""));
        controller.activity.setRequestedOrientation(
                isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        controller.videoView.setVisibility(View.GONE);
        ViewGroup decor = (ViewGroup) controller.activity.getWindow().getDecorView();
        decor.removeView(controller.videoView);
        // Clearing the field matters: onShowCustomView refuses a new custom view while this is
        // non-null.
        controller.videoView = null;
        // Tells the WebView the custom view has gone, using the callback saved in
        // onShowCustomView.
        controller.customViewCallback.onCustomViewHidden();
        controller.webView.setVisibility(View.VISIBLE);

        if (controller.activity instanceof ActivityHost) {
            ActivityHost main = (ActivityHost) controller.activity;
            // Restores the app's normal fullscreen setting, which onShowCustomView replaced with
            // true.
            main.applyFullscreen(AppConfig.fullscreen);
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // Returning true means the app owns the dialog, so the JsResult must be confirmed or
        // cancelled, or the page script stays blocked.
        try {
            Activity mainAct = controller.activity;
            Context ctx = controller.activity;

            AlertBuilder alert = new AlertBuilder(mainAct);
            alert.title = ctx.getString(R.string.app_name);
            alert.message = message;
            String okLabel = ctx.getString(R.string.ok);
            alert.positiveText = okLabel;
            // The second argument picks the action each listener performs on the result. Here it
            // is 1 for OK and 0 for cancel.
            alert.positiveListener = new JsResultListener(result, 1);
            String cancelText = ctx.getString(R.string.cancel);
            alert.negativeText = cancelText;
            alert.negativeListener = new JsResultListener(result, 0);
            alert.show();
        } catch (Exception ignored) {
            // If the dialog cannot be built or shown, the alert is cancelled so the script is
            // released.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // Unlike onJsAlert, this has no try block, so an exception while building the dialog
        // reaches the caller.
        AlertBuilder alert = new AlertBuilder(controller.activity);
        Context ctx = controller.activity;
        alert.title = ctx.getString(R.string.js_confirm_title);
        alert.message = message;
        String ok = ctx.getString(R.string.ok);
        alert.positiveText = ok;
        // Confirm uses listener modes 3 and 2. These are separate from the modes that onJsAlert
        // uses.
        alert.positiveListener = new JsResultListener(result, 3);
        String cancel = ctx.getString(R.string.cancel);
        alert.negativeText = cancel;
        alert.negativeListener = new JsResultListener(result, 2);
        alert.show();
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // The request is passed to a TaskRunner with mode 5 and run on the UI thread.
        controller.activity.runOnUiThread(new TaskRunner(this, 5, request));
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        int current = controller.progress;
        // Example: with controller.progress at 96 and a report of 50, the bar is animated from 96
        // to 100 over 100 ms. A report of 30 does nothing here.
        boolean jumpToEnd = (current >= 95) && (newProgress >= 40);
        if (jumpToEnd) {
            controller.animateProgress(current, 100, 100);
        }
        // The bar is hidden from 40 percent on, and the WebView is made visible from 60 percent
        // on, so the page appears only once mostly loaded.
        if (newProgress >= 40
                && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60
                && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The page title is passed to the host only when the controller was built with one.
        if (controller.host != null) {
            controller.host.searchOrLoad(title);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Reports the fullscreen-video event to EventBus subscribers before any view changes.
        EventBus.getDefault().post(new AnalyticsEvent(0x51235));

        String orientation = AppConfig.orientation;
        // Portrait is chosen when the decoded constant equals AppConfig.orientation.
        CoreApplication.videoPortrait = decodeTextK("").equals(orientation);

        // The fullscreen flags are set even when the view is refused below.
        CoreApplication.videoFullscreen = true;

        if (controller.activity instanceof ActivityHost) {
            ActivityHost main = (ActivityHost) controller.activity;
            main.applyFullscreen(true);
        }

        // refuse the custom view when fullscreen video is blocked or one is already shown
        if (AppConfig.blockFullscreenVideo) {
            // The view is dismissed at once, and the normal fullscreen setting is restored because
            // it was just forced on.
            customViewCallback.onCustomViewHidden();
            if (controller.activity instanceof ActivityHost) {
                ((ActivityHost) controller.activity).applyFullscreen(AppConfig.fullscreen);
            }
        } else {
            controller.webView.setVisibility(View.GONE);
            // Only one custom view is kept. A second one is dismissed and the method returns
            // early, so the popup below is skipped.
            if (controller.videoView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                return;
            }
            // A view can have only one parent, so it is detached before being added to the decor
            // view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            controller.videoView = view;
            ((ViewGroup) controller.activity.getWindow().getDecorView()).addView(
                    controller.videoView, lp);
            // Saved for onHideCustomView, which calls it when the video view is removed.
            controller.customViewCallback = customViewCallback;
        }

        // Shows the rotate popup under the menu view, and the countdown timer is handed that
        // popup.
        if (AppConfig.showVideoPopup) {
            ActivityHost main = (ActivityHost) controller.activity;
            main.rotatePopup.showAsDropDown(
                    main.findViewById(R.id.menu_16));
            new PopupCountdownTimer(main.rotatePopup).start();
        }

        super.onShowCustomView(view, customViewCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        ActivityHost main = (ActivityHost) controller.activity;
        // The activity keeps the callback and must deliver the chosen files to it. Returning true
        // tells the WebView the callback will be used.
        main.filesCallback = filePathCallback;
        main.showUploadChooser();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback,
                                String acceptType, String capture) {
        ActivityHost main = (ActivityHost) controller.activity;
        // Single-file variant. Its callback is stored in a separate field from the multi-file one.
        main.fileCallback = valueCallback;
        main.showUploadChooser();
    }

    public static String decodeTextK(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String b64 = new String(bytes);
            String inner = b64.split("")[1];
            return inner
                    .replace("\\'", "'")
                    .replace("", "\n")
                    .replace("", "");
        } catch (Exception ignored) {
            // On any failure, such as invalid Base64 or a missing element, the input is returned
            // unchanged.
            return encoded;
        }
    }
}
