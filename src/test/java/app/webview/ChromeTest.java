package app.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;

import app.browser.ActivityHost;
import app.browser.CoreApplication;
import app.config.AppConfig;
import app.ui.FileChooserClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page chrome: JS dialogs, geolocation, permissions, fullscreen video, progress, upload chooser, long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class ChromeTest {
    /**
     * Records what the callbacks receive, in call order; JUnit makes a new test object per method,
     * so each test starts with an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    @After
    public void reset() {
        AppConfig.showStartPage = true;
        AppConfig.useX5 = true;
        AppConfig.blockFullscreenVideo = false;
    }

    private static ActivityHost start(boolean x5) {
        // The flags are set before the activity is built so the new host starts with the chosen
        // engine and without the start page.
        AppConfig.showStartPage = false;
        AppConfig.useX5 = x5;
        ActivityHost host = Robolectric.buildActivity(ActivityHost.class, new Intent()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return host;
    }

    private static BrowserChromeClient system(ActivityHost host) {
        // The cast shows that the system web view's chrome client is a BrowserChromeClient,
        // reached through the shadow.
        return (BrowserChromeClient) shadowOf(host.systemWebView).getWebChromeClient();
    }

    private static WebViewChromeHandler x5(ActivityHost host) {
        // The X5 view is not shadowed, so its client is read straight from it.
        return (WebViewChromeHandler) host.x5WebView.getWebChromeClient();
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog shown through a post exists before it is fetched.
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper after each
        // sleep; the final assert reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private com.tencent.smtt.export.external.interfaces.JsResult x5Result() {
        // Stands in for the X5 engine's result and records which of its two answers the dialog
        // gave.
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void confirm() { got.add("confirm"); }
            public void cancel() { got.add("cancel"); }
        };
    }

    @Test
    public void jsAlertOkConfirmsAndConfirmCancelCancels() {
        ActivityHost host = start(false);
        // The platform JsResult reports to its receiver, and getResult is true after confirm.
        JsResult result = new JsResult(r -> got.add(r.getResult() ? "confirm" : "cancel"));
        // Returning true tells the engine the client shows the alert itself.
        assertTrue(system(host).onJsAlert(host.systemWebView, "https://a.test/", "hello", result));
        AlertDialog alert = dialog();
        assertEquals("hello", shadowOf(alert).getMessage());
        click(alert, DialogInterface.BUTTON_POSITIVE);

        ActivityHost x5Host = start(true);
        x5(x5Host).onJsConfirm(x5Host.x5WebView, "https://a.test/", "sure?", x5Result());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The OK on the alert recorded "confirm" and the negative button on the X5 confirm
        // recorded "cancel", in that order.
        assertEquals(List.of("confirm", "cancel"), got);
    }

    @Test
    public void geolocationAllowInvokesTheCallback() {
        ActivityHost host = start(true);
        host.x5WebView.loadUrl("https://a.test/map");
        // The callback records origin, allow and retain joined as one string.
        x5(host).onGeolocationPermissionsShowPrompt("https://a.test", (origin, allow, retain) -> got.add(origin + allow + retain));
        // the code ends with super's call, which in the X5 SDK grants at once; the dialog's allow grants again
        int before = got.size();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before + 1, got.size());
        // The dialog's allow button granted with both allow and retain set to true.
        assertEquals("https://a.testtruetrue", got.get(before));
    }

    @Test
    public void pagePermissionRequestsAreGranted() {
        // The hidden resource names map no resource to an app permission: nothing is asked, and the request is granted.
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        ActivityHost host = start(false);
        // Both requests record the array they are granted and would record "deny" otherwise.
        system(host).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.test"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] resources) { got.add(resources); }
            public void deny() { got.add("deny"); }
        });
        ActivityHost x5Host = start(true);
        x5(x5Host).onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.test"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] resources) { got.add(resources); }
            public void deny() { got.add("deny"); }
        });
        shadowOf(getMainLooper()).idle();
        // Two entries and no "deny" show that each engine granted the very resources asked for.
        assertEquals(2, got.size());
        assertArrayEquals(wanted, (String[]) got.get(0));
        assertArrayEquals(wanted, (String[]) got.get(1));
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        ActivityHost host = start(false);
        BrowserChromeClient chrome = system(host);
        View video = new View(host);
        chrome.onShowCustomView(video, () -> got.add("hidden"));
        shadowOf(getMainLooper()).idle();
        // The video view is attached to the window's decor view while the page's web view is
        // hidden and the window turns fullscreen.
        assertSame(host.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, host.systemWebView.getVisibility());
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(CoreApplication.videoFullscreen);
        assertTrue(host.rotatePopup.isShowing());
        // the 332341 event starts the orientation timer
        assertEquals(CoreApplication.videoPortrait ? 1 : 0, host.getRequestedOrientation());

        // Hiding detaches the video, shows the page again, calls the hide callback once, clears
        // the fullscreen flag and sets portrait.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, host.systemWebView.getVisibility());
        assertEquals(List.of("hidden"), got);
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        // After four seconds the rotation popup is dismissed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(host.rotatePopup.isShowing());
        assertNotNull(chrome.getVideoLoadingProgressView());
    }

    @Test
    public void blockedFullscreenVideoIsRefused() {
        AppConfig.blockFullscreenVideo = true;
        ActivityHost host = start(true);
        View video = new View(host);
        // With fullscreen blocked, the hide callback runs at once and the view is never attached.
        x5(host).onShowCustomView(video, () -> got.add("hidden"));
        assertEquals(List.of("hidden"), got);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, host.x5WebView.getVisibility());
    }

    @Test
    public void progressBarAnimatesAndHidesWhenDone() {
        ActivityHost host = start(true);
        WebViewController controller = x5(host).controller;
        controller.progressBar.setVisibility(View.VISIBLE);
        controller.animateProgress(0, 95, 400);
        // 500 ms is more than the 400 passed, so the animation has ended at 95.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, controller.progressBar.getProgress());
        // Reaching 100 sets both the stored progress and the bar, and the bar hides within 200 ms.
        x5(host).onProgressChanged(host.x5WebView, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(100, controller.progress);
        assertEquals(100, controller.progressBar.getProgress());
        assertEquals(View.GONE, controller.progressBar.getVisibility());
    }

    @Test
    public void uploadChooserX5CameraAndFiles() {
        ActivityHost host = start(true);
        ShadowActivity activity = shadowOf(host);
        // got::add serves as the page's value callback; no chooser parameters are given.
        x5(host).onShowFileChooser(host.x5WebView, got::add, null);
        // Item 0 opens the camera with request code 11; an OK result with no data still delivers
        // the file the client prepared.
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        activity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The page gets androidx's content URI for the new file (named by the time, hidden suffix "") in the files folder.
        Uri photo = ((Uri[]) got.get(0))[0];
        // Trailing digits are stripped so the time-based name does not matter.
        assertEquals("content://app.browser/files/", photo.toString().replaceAll("\\d+$", ""));

        x5(host).onShowFileChooser(host.x5WebView, got::add, null);
        // Item 2 opens the file picker with request code 10000, and the picked URI comes back as a
        // one-element array.
        shadowOf(dialog()).clickOnItem(2);
        ShadowActivity.IntentForResult files = activity.getNextStartedActivityForResult();
        assertEquals(10000, files.requestCode);
        Uri picked = Uri.parse("content://media/1");
        activity.receiveResult(files.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got.get(1));

        x5(host).onShowFileChooser(host.x5WebView, got::add, null);
        // Cancelling the choice dialog still answers the callback, with null.
        dialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, got.size());
        assertNull(got.get(2));

        // The legacy chooser callback gets the one picked file.
        new FileChooserClient(host).openFileChooser(got::add, "", "");
        shadowOf(dialog()).clickOnItem(2);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got.get(3));
    }

    @Test
    public void uploadChooserSystemGalleryAndCancel() {
        ActivityHost host = start(false);
        ShadowActivity activity = shadowOf(host);
        system(host).onShowFileChooser(host.systemWebView, got::add, null);
        // Item 1 opens the gallery, which uses the same request code 10000 as the file picker.
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = activity.getNextStartedActivityForResult();
        assertEquals(10000, gallery.requestCode);
        Uri a = Uri.parse("content://media/1");
        Uri b = Uri.parse("content://media/2");
        // A multi-select result arrives as ClipData, and every item is passed on in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent data = new Intent();
        data.setClipData(clip);
        activity.receiveResult(gallery.intent, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{a, b}, (Uri[]) got.get(0));

        system(host).onShowFileChooser(host.systemWebView, got::add, null);
        shadowOf(dialog()).clickOnItem(1);
        // A cancelled pick answers the callback with null.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    /** The "all files access" a user grants or refuses in the settings (API 30+). */
    private static void storageAccess(ActivityHost host, int mode) {
        // Registers an external storage directory so the Downloads path resolves.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(host.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                host.getApplicationInfo().uid, host.getPackageName(), mode);
    }

    private static void longPress(ActivityHost host, String url, int item) {
        // In X5 mode the platform view under the X5 wrapper is used.
        android.webkit.WebView web = host.systemWebView != null ? host.systemWebView : (android.webkit.WebView) host.x5WebView.getView();
        // The hit test reports an image at the given URL, which the long-press menu acts on.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, url));
        // Robolectric's web view provider answers performLongClick itself: call the listener the page area set
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        // The menu item is picked by index: 0 saves, 1 shares and 2 copies.
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void longPressOnAnImageSavesSharesAndCopies() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the PNG bytes with an image content type.
        server.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            ActivityHost host = start(false);
            storageAccess(host, AppOpsManager.MODE_ALLOWED);
            longPress(host, url, 0);
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pic.png");
            // Waits for the toast naming the saved path, which confirms the save finished.
            await(() -> String.format(host.getString(2131492918), saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

            longPress(host, url, 1);
            Intent[] chooser = {null};
            await(() -> {
                // Drains every started activity, since other intents may come before the chooser,
                // and keeps the last chooser found.
                for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                    chooser[0] = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : chooser[0];
                }
                return chooser[0] != null;
            });
            // The shared text inside the chooser is the image URL itself.
            assertEquals(url, ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop(0);
        }

        ActivityHost x5Host = start(true);
        storageAccess(x5Host, AppOpsManager.MODE_ALLOWED);
        String data = "data:image/png;base64,iVBORw0KGgo=";
        // Copy puts the data URL on the clipboard as plain text.
        longPress(x5Host, data, 2);
        ClipboardManager clipboard = (ClipboardManager) x5Host.getSystemService(Context.CLIPBOARD_SERVICE);
        await(() -> clipboard.getPrimaryClip() != null);
        assertEquals(data, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // save of a data: URL goes to DownloadTask, whose file name alphabet is a hidden literal (empty): it ends in a toast
        ShadowToast.reset();
        longPress(x5Host, data, 0);
        await(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void refusedStorageAccessStopsTheLongPressMenu() {
        ActivityHost host = start(false);
        // MODE_ERRORED stands for access the user refused.
        storageAccess(host, AppOpsManager.MODE_ERRORED);
        // 5 is the platform's IMAGE_TYPE hit-test result.
        shadowOf(host.systemWebView).setHitTestResult(ShadowWebView.createHitTestResult(5, "http://127.0.0.1:1/a.png"));
        // The listener returns false, and the dialog it shows carries the refusal message.
        assertFalse(shadowOf(host.systemWebView).getOnLongClickListener().onLongClick(host.systemWebView));
        assertEquals(host.getText(2131492919), shadowOf(dialog()).getMessage());
    }

    @Test
    public void x5BridgeButtonsDoNothingWithoutTheExtension() {
        ActivityHost host = start(true);
        // No X5 extension exists in the test environment, so each button handler returns without
        // showing a toast.
        assertNull(host.x5WebView.getX5WebViewExtension());
        app.ui.X5ButtonBridge bridge = new app.ui.X5ButtonBridge(host);
        bridge.onCustomButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onX5ButtonClicked();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
