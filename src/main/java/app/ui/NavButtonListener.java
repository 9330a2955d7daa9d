/*
 * Routes clicks from many controls of an ActivityHost through one listener class, with the integer
 * mode fixed at construction choosing the action. The actions hide or show the policy and privacy
 * panels, stop downloads, switch screen orientation, navigate back, forward, reload or home in
 * whichever web view is active, ask to exit, and open the camera screen. Permission names,
 * preference keys and policy addresses come from decodeText, and most are then passed through
 * TextCodec.decodeValue. Views and web views are read from the activity at click time, so each
 * click acts on the host's current state.
 */
package app.ui;

import app.webview.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.webview.camera.activity.CameraActivity;
import app.browser.TextCodec;
import app.browser.webview.X5WebView;
import app.browser.ActivityHost;
import app.download.DownloadController;
import app.dialog.AppUtils;
import app.dialog.PrefStore;
import app.permission.PermissionRequester;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.Executors;

public final class NavButtonListener implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick: values 0 through 13 have their own case, and any other
     * value falls to the default, which also shows the policy panel.
     */
    public final int mode;
    public final ActivityHost activity;

    public static String marker() {
        return "";
    }

    public static void logPair(String text, String masked) {
    }

    /**
     * Base64-decodes the input, takes the second segment and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String encoded) {
        String content;
        try {
            Thread.yield();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            Collections.emptyList();
            String payload = new String(bytes);
            marker();
            logPair("", "");
            String[] parts = payload.split("");
            Thread.currentThread();
            // Index 1 is the second segment; a payload with fewer than two segments throws
            // ArrayIndexOutOfBoundsException and takes the same unchanged-input fallback.
            content = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Executors.defaultThreadFactory();
        marker();
        logPair("\\'", "\\'");
        marker();
        logPair("'", "'");
        // The replacements run in a fixed order, escaped quotes first and then the line-break
        // handling, and each String.replace rewrites every occurrence rather than only the first.
        content = content.replace("\\'", "'");
        Thread.yield();
        marker();
        marker();
        logPair("\n", "\n");
        content = content.replace("", "\n");
        Calendar.getInstance();
        marker();
        logPair("", "");
        marker();
        logPair("", "");
        content = content.replace("", "");
        Calendar.getInstance();
        marker();
        return content;
    }

    public NavButtonListener(ActivityHost activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        marker();
    }

    @Override
    public final void onClick(View view) {
        ActivityHost activity = this.activity;
        switch (mode) {
            case 0:
                // Hides the panel that case 13 and the default branch make visible.
                activity.policyPanel.setVisibility(View.GONE);
                marker();
                return;

            case 1:
                // Cases 1 and 2 both re-enable start and disable stop before stopping the
                // download, so the buttons stay consistent whichever is pressed; only case 1 also
                // hides the download bar.
                activity.startButton.setEnabled(true);
                activity.stopButton.setEnabled(false);
                DownloadController.stop();
                activity.downloadBar.setVisibility(View.GONE);
                marker();
                return;

            case 2:
                activity.startButton.setEnabled(true);
                activity.stopButton.setEnabled(false);
                DownloadController.stop();
                marker();
                return;

            case 3:
                // Case 3 forces landscape and case 6 forces portrait; neither restores sensor
                // rotation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                return;

            case 4:
                // The runtime type of webContainer picks which web view field is driven. When
                // webContainer is null, instanceof is false and the else branch's null check skips
                // navigation, so nothing happens instead of a crash.
                if (activity.webContainer instanceof X5WebView) {
                    if (activity.webContainer != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else if (activity.webContainer != null && activity.systemWebView.canGoBack()) {
                    activity.systemWebView.goBack();
                }
                marker();
                return;

            case 5:
                if (activity.webContainer instanceof X5WebView) {
                    if (activity.webContainer != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else if (activity.webContainer != null && activity.systemWebView.canGoForward()) {
                    activity.systemWebView.goForward();
                }
                marker();
                return;

            case 6:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                marker();
                return;

            case 7:
                // Unlike back and forward, reload has no null guard and relies on the container
                // type alone to choose a view.
                if (activity.webContainer instanceof X5WebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                marker();
                return;

            case 8:
                if (activity.webContainer != null) {
                    // Going home only happens when a container exists, and it goes through the
                    // activity's own loadUrl rather than a web view directly.
                    activity.loadUrl(activity.homeUrl);
                }
                marker();
                return;

            case 9:
                activity.confirmExit();
                marker();
                return;

            case 10:
                marker();
                logPair("", "");
                // Builds a one-element permission array from decoded text. Runtime requests exist
                // only from API 23, so older devices skip the request entirely.
                String[] permissions = new String[]{TextCodec.decodeValue(decodeText(""))};
                if (Build.VERSION.SDK_INT >= 23 && !AppUtils.hasPermissions(activity, permissions) && activity != null && !AppUtils.hasPermissions(activity, permissions)) {
                    PermissionRequester.request(activity, permissions);
                }
                permissions = ActivityHost.REQUIRED_PERMISSIONS;
                activity.getClass();
                // Probe whether a camera can be opened before starting the scanner
                boolean cameraAvailable = true;
                Camera camera = null;
                try {
                    // Camera.open raises an exception when the camera is busy, missing or denied,
                    // and that case shows the toast instead of launching the scanner.
                    camera = Camera.open();
                } catch (Exception e) {
                    cameraAvailable = false;
                }
                if (cameraAvailable && camera != null) {
                    // The probe camera is released at once so CameraActivity can open the device
                    // itself.
                    camera.release();
                }
                if (cameraAvailable) {
                    activity.startActivity(new Intent(activity, CameraActivity.class));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
                }
                marker();
                return;

            case 11:
                // The refusal is only reported; the privacy panel stays visible so the user can
                // still accept.
                AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.privacy_declined));
                marker();
                return;

            case 12:
                // Accepting privacy hides the panel and records one decoded key and value in two
                // places: the in-memory PrefStore.entries table and a private SharedPreferences
                // file. Hashtable.put throws NullPointerException on a null key or value.
                activity.privacyPanel.setVisibility(View.GONE);
                Hashtable hashtable = PrefStore.entries;
                marker();
                logPair("", "");
                String storageName = TextCodec.decodeValue(decodeText(""));
                marker();
                Collections.emptySet();
                String storageValue = decodeText("");
                hashtable.put(storageName, storageValue);
                marker();
                logPair("", "");
                String profileName = TextCodec.decodeValue(decodeText(""));
                SharedPreferences.Editor editor = activity.getSharedPreferences(profileName, Context.MODE_PRIVATE).edit();
                editor.putString(storageName, storageValue);
                // commit writes synchronously, so the value is on disk before the home page loads
                // and startup permissions are requested.
                editor.commit();
                activity.loadHomePage();
                activity.requestStartupPermissions();
                marker();
                return;

            case 13:
                // Case 13 and the default branch both reveal the policy panel and load a decoded
                // address into policyWebView; they differ only in the encoded text they pass.
                activity.policyPanel.setVisibility(View.VISIBLE);
                WebView webView = activity.policyWebView;
                marker();
                VelocityTracker.obtain();
                webView.loadUrl(TextCodec.decodeValue(decodeText("")));
                marker();
                return;

            default:
                activity.policyPanel.setVisibility(View.VISIBLE);
                webView = activity.policyWebView;
                marker();
                logPair("", "");
                String policyUrl = TextCodec.decodeValue(decodeText(""));
                webView.loadUrl(policyUrl);
                marker();
                return;
        }
    }
}
