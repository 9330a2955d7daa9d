/*
 * Robolectric tests for the QR scanner activity, driven through the same path a user takes.
 * clickMenuIcon builds an ActivityHost with the start page off, clicks the menu view and picks the
 * CameraActivity intent out of the started activities. open then builds that activity and, when
 * asked, fires surfaceCreated by hand so the camera opens and the preview starts. Frames are made
 * as NV21 bytes and picked images as temporary PNG files. pump runs the main looper in real time
 * because decoding happens on DecodeThread. Static state such as CameraManager.camera, the default
 * EventBus and AppConfig.showStartPage outlives a test, so tearDown pauses the scanner,
 * unregisters every host and restores the flag.
 */
package app.webview.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.browser.ActivityHost;
import app.config.AppConfig;
import app.dialog.AppUtils;
import app.webview.camera.activity.CameraActivity;

import camera.ActionRunner;
import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import decode.DecodeThread;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The QR scanner: opened from the menu icon, reads a camera frame or a picked image, hands the text to the browser. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Used both as a camera-frame payload and as a byte-mode picked image, which the second
     * picked-image test expects to fail.
     */
    static final String URL = "http://127.0.0.1/scan";
    // Alphanumeric mode: not touched by the hidden CHARACTER_SET hint of the picked-image decode.
    static final String UPPER = "HTTP://127.0.0.1/SCAN";

    /**
     * Read when the test instance is built. JUnit builds a new instance for each test method, so
     * this is the value from before that test changed it, and tearDown puts it back.
     */
    private final boolean showStartPage = AppConfig.showStartPage;
    /**
     * Every host built in the test, not only the last one, so tearDown can unregister them all
     * from the process-wide default EventBus. Otherwise a host could still receive events posted
     * in a later test.
     */
    private final List<ActivityHost> hosts = new ArrayList<>();
    /**
     * The latest host; tests read its started activities, permission requests, strings and
     * webContainer.
     */
    private ActivityHost host;
    /**
     * Stays null in tests that never build the scanner, which is why tearDown checks it.
     */
    private ActivityController<CameraActivity> scanner;

    /** Camera.open() fails: no camera on the device. */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    /** The platform decoder reads no image from the picked file. */
    @Implements(BitmapFactory.class)
    public static class NoImage extends ShadowBitmapFactory {
        /**
         * Replaces only decodeFile(String, Options); every other decode method keeps
         * ShadowBitmapFactory's behaviour. The null drives the picked-file-is-no-image path, which
         * ends in one toast.
         */
        @Implementation
        protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
            return null;
        }
    }

    /**
     * Pausing quits the decode thread, stops the preview and releases the static camera, as
     * pauseStopsPreviewQuitsDecodeThreadAndClosesCamera shows. Without it the next test would
     * start with the previous camera still in CameraManager.
     */
    @After
    public void tearDown() {
        // Pausing is skipped when the activity's own resumed field is false.
        if (scanner != null && scanner.get().resumed) {
            scanner.pause();
        }
        for (ActivityHost each : hosts) {
            if (EventBus.getDefault().isRegistered(each)) {
                EventBus.getDefault().unregister(each);
            }
        }
        AppConfig.showStartPage = showStartPage;
    }

    private Intent clickMenuIcon() {
        // Set before setup() runs the host's lifecycle, so the host is created with the start page
        // off.
        AppConfig.showStartPage = false;
        host = Robolectric.buildActivity(ActivityHost.class).setup().get();
        hosts.add(host);
        // Runs work that setup posted to the main looper before the click; the second idle runs
        // what the click posted.
        shadowOf(getMainLooper()).idle();
        host.findViewById(2131230849).performClick();
        shadowOf(getMainLooper()).idle();
        // the permission request is a started activity too: find the scanner's intent
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CameraActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private CameraActivity open(boolean surface) {
        // setup() drives create, start and resume, which leaves the activity resumed for tearDown.
        scanner = Robolectric.buildActivity(CameraActivity.class, clickMenuIcon()).setup();
        CameraActivity activity = scanner.get();
        if (surface) {
            // Robolectric creates no real surface, so the callbacks on the SurfaceView's holder
            // (root child 0) are called by hand. The list is copied because a callback may change
            // the holder's callback list while it is iterated. Tests that pass false get no
            // camera.
            SurfaceView view = (SurfaceView) root(activity).getChildAt(0);
            SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        return activity;
    }

    private static ViewGroup root(Activity activity) {
        // The first child of the content frame, that is, the activity's own layout root.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View button(Activity activity, int index) {
        // Root child 2 holds the buttons. The tests use index 0 as back, 1 as flash and 2 as pick
        // image.
        return ((ViewGroup) root(activity).getChildAt(2)).getChildAt(index);
    }

    /** Runs the main looper until done (the decode thread works in real time); returns what a handler threw. */
    private static RuntimeException pump(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 seconds of wall time with 10 ms sleeps, so messages that DecodeThread
        // posts from its own thread get handled. pump(() -> false) therefore ends only with a
        // thrown exception or an AssertionError.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            try {
                shadowOf(getMainLooper()).idle();
            } catch (RuntimeException e) {
                // A handler exception is returned instead of rethrown, so a test can check its
                // type and where it came from.
                return e;
            }
            if (done.getAsBoolean()) {
                return null;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A landscape NV21 preview frame, white, with the QR code of text (if any) in its middle. */
    private static byte[] frame(String text) throws Exception {
        // Reads the resolution CameraManager chose, so this must run after open(true) has
        // configured the camera.
        int w = CameraManager.instance.configManager.cameraResolution.x;
        int h = CameraManager.instance.configManager.cameraResolution.y;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. For example,
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        // Luma 255 is white and chroma 128 is neutral, so the frame is a plain white image.
        java.util.Arrays.fill(data, w * h, data.length, (byte) 128);
        if (text != null) {
            // The code side is 55% of the shorter edge. At 640x480 that is 480*55/100 = 264,
            // placed at x offset (640-264)/2 = 188 and y offset (480-264)/2 = 108. Only luma bytes
            // are written: 0 for a dark module and 255 otherwise.
            int side = Math.min(w, h) * 55 / 100;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    data[((h - side) / 2 + y) * w + (w - side) / 2 + x] = matrix.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    private static File png(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // A null text leaves the image all white. QRCodeWriter scales the code, with its quiet
        // zone, to fill the 300x300 image.
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // Only removed when the JVM exits, so the file stays readable while the scanner decodes
        // it.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void pick(CameraActivity activity, File png) {
        button(activity, 2).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The pick button must use startActivityForResult with request code 100 and a chooser
        // intent. The file URI then comes back as RESULT_OK data through onActivityResult.
        assertEquals(100, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first search; it returns the first WebView found, or null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void menuIconAsksTheHiddenPermissionAndOpensTheScanner() {
        // With CAMERA granted, a false result below can only come from RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNotNull(clickMenuIcon());
        // The permission name is hidden (""), so it is asked even with the camera granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[] {""}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);
        // One denied permission before a granted one: not all are granted.
        assertFalse(AppUtils.hasPermissions(host, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}));
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraShowsAToastInstead() {
        // NoCamera is active here, so no scanner intent is started and a toast is shown instead.
        assertNull(clickMenuIcon());
        assertEquals(host.getString(2131492908), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraFrameIsDecodedUpToTheHiddenVibratorName() throws Exception {
        CameraActivity activity = open(true);
        // Hands the frame to the preview callback, which passes it on for decoding.
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(URL));
        RuntimeException thrown = pump(() -> false);
        // decode_succeeded reached CaptureHandler; while resumed it vibrates via getSystemService("") = null.
        assertTrue(thrown instanceof NullPointerException);
        assertEquals("decode.CaptureHandler", thrown.getStackTrace()[0].getClassName());
        assertEquals(2, activity.previewHandler.state);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blankFrameRearmsThePreview() throws Exception {
        open(true);
        // Captured before the frame arrives. Delivering a frame clears the runner's handler, and
        // it is set again once the preview callback is re-armed.
        ActionRunner runner = CameraManager.instance.previewCallback;
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(null));
        assertNull(runner.handler);
        assertNull(pump(() -> runner.handler != null));
    }

    @Test
    public void autoFocusRepeatsWhileScanning() {
        open(true);
        Camera camera = CameraManager.camera;
        // Requested when the preview starts. The callback clears the request, and idleFor moves
        // the looper clock 1500 ms without waiting in real time, which makes the next request
        // happen.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void pickedImageLoadsItsTextInTheBrowser() throws Exception {
        CameraActivity activity = open(true);
        pick(activity, png(UPPER));
        // Finishing is the signal that the text was handed off, and the host's WebView must then
        // have loaded it as a URL.
        assertNull(pump(activity::isFinishing));
        assertEquals(UPPER, shadowOf(webView(host.webContainer)).getLastLoadedUrl());
    }

    @Test
    public void pickedImageWithoutReadableCodeToastsAndScanningGoesOn() throws Exception {
        CameraActivity activity = open(true);
        pick(activity, png(null));
        assertNull(pump(() -> ShadowToast.shownToastCount() == 1));
        // A byte-mode code meets the hidden CHARACTER_SET hint: not read either.
        pick(activity, png(URL));
        assertNull(pump(() -> ShadowToast.shownToastCount() == 2));
        assertFalse(activity.isFinishing());
        // A non-null handler means the preview callback was re-armed, so scanning continues after
        // both failed picks.
        assertNotNull(CameraManager.instance.previewCallback.handler);
    }

    @Test
    @Config(shadows = NoImage.class)
    public void pickedFileThatIsNoImageToasts() throws Exception {
        CameraActivity activity = open(true);
        pick(activity, png(UPPER));
        assertNull(pump(() -> ShadowToast.shownToastCount() == 1));
    }

    @Test
    public void flashButtonTogglesTheTorch() {
        CameraActivity activity = open(true);
        // The first click sets the torch on and the second sets it off, read back from the camera
        // parameters.
        button(activity, 1).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.camera.getParameters().getFlashMode());
        button(activity, 1).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
    }

    @Test
    public void backButtonFinishes() {
        // The back button needs no camera, so the surface is not created.
        CameraActivity activity = open(false);
        button(activity, 0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsPreviewQuitsDecodeThreadAndClosesCamera() throws Exception {
        CameraActivity activity = open(true);
        Camera camera = CameraManager.camera;
        // Taken before pause, which sets previewHandler to null.
        DecodeThread thread = activity.previewHandler.decodeThread;
        scanner.pause();
        // Waits up to 1 s for the decode thread to end before checking it.
        thread.join(1000);
        assertFalse(thread.isAlive());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
        assertNull(activity.previewHandler);
    }
}
