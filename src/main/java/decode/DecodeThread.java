/*
 * Owns the background thread on which DecodeHandler processes frames. The constructor builds
 * decoding hints that allow product, 1D and QR formats and register the TaskRegistry as the
 * result-point callback. run then prepares a Looper, creates the handler, releases the
 * handlerReady latch and loops until a quit message arrives. Other threads must await handlerReady
 * before reading handler, as CaptureHandler does.
 */
package decode;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.webview.camera.activity.CameraActivity;

import app.registry.TaskRegistry;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DecodeThread extends Thread {
    /**
     * Assigned on this thread inside run. Readers on other threads wait on handlerReady, whose
     * countDown and await also make the assignment visible to them.
     */
    public DecodeHandler handler;
    public final CameraActivity activity;
    public final CountDownLatch handlerReady;
    public final Hashtable hints;

    public DecodeThread(CameraActivity activity, TaskRegistry registry) {
        this.activity = activity;
        this.handlerReady = new CountDownLatch(1);
        this.hints = new Hashtable(3);
        Vector formats = new Vector();
        formats.addAll(DecodeFormats.productFormats);
        formats.addAll(DecodeFormats.oneDFormats);
        formats.addAll(DecodeFormats.qrCodeFormats);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, registry);
        marker();
    }

    public static String marker() {
        return "bkxw7bs3alq8ysyoh092l";
    }

    /**
     * Same scheme as DecodeHandler.decodeString with a different separator. Input without the
     * separator comes back unchanged through the catch branch.
     */
    public static String decodeString(String value) {
        String keyPart;
        try {
            Executors.defaultThreadFactory();
            byte[] decodedBytes = Base64.decode(value, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(decodedBytes);
            marker(); ignoreArgs("\u00FA\u01DA\u0111", "\u00FA\u01DA\u0111");
            String[] parts = decoded.split("\u00FA\u01DA\u0111");
            SystemClock.elapsedRealtime();
            keyPart = parts[1];
        } catch (Exception e) {
            marker(); return value;
        }
        marker(); ignoreArgs("\\'", "\\'");
        marker();
        ViewConfiguration.getPressedStateDuration();
        String key = "'";
        String raw = "\\'";
        keyPart = keyPart.replace(raw, key);

        VelocityTracker.obtain();
        marker();
        TimeUnit.values();
        marker();
        key = "\n";
        raw = "\\n";
        TimeUnit.values();

        keyPart = keyPart.replace(raw, key);

        SystemClock.uptimeMillis();
        marker();
        key = ""; raw = "\\r";
        System.nanoTime();
        marker();
        TimeUnit.values();
        keyPart = keyPart.replace(raw, key);

        marker();
        return keyPart;
    }

    public static void ignoreArgs(String str, String str2) {

    }

    @Override
    public void run() {
        // The Looper must exist before DecodeHandler is created, since the handler binds to the
        // current thread's looper.
        Looper.prepare();
        Hashtable hints = this.hints;
        CameraActivity activity = this.activity;
        this.handler = new DecodeHandler(
                activity,
                hints
        );
        // Counting down only after the field is set keeps waiters from seeing a null handler.
        this.handlerReady.countDown();
        // Blocks here, dispatching messages, until a quit message stops the looper.
        Looper.loop();

        marker();
    }
}
