/*
 * Runs the main-thread side of a barcode scan. The constructor starts a DecodeThread, starts the
 * camera preview if it is not already running, and calls startScanning. startScanning and the
 * decode_failed branch route the next preview frame to the decode thread's DecodeHandler, while
 * auto-focus completions come back here to trigger another focus. The state field controls this:
 * it is 1 while scanning and 2 when idle or finished. A successful decode vibrates if the activity
 * is resumed, posts the text on the EventBus (or shows a toast when the text is empty), and
 * finishes the activity.
 */
package decode;

import app.webview.R;
import com.google.zxing.Result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser.CoreApplication;
import app.browser.TextCodec;
import app.webview.camera.activity.CameraActivity;

import camera.ActionRunner;
import camera.CameraManager;
import camera.FocusCallback;

import app.dialog.AnalyticsEvent;

import app.registry.TaskRegistry;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public final class CaptureHandler extends Handler {
    public final CameraActivity activity;
    public final DecodeThread decodeThread;
    /**
     * Scan state: 1 while frames are requested and focus repeats, 2 when idle or after a result.
     * startScanning does nothing unless it is 2.
     */
    public int state;

    public CaptureHandler(CameraActivity activity) {
        this.activity = activity;
        // The TaskRegistry is built on the activity's overlay view, and DecodeThread stores it in
        // the decode hints as the result-point callback.
        this.decodeThread = new DecodeThread(activity, new TaskRegistry(activity.overlayView));
        this.decodeThread.start();
        // Starting at 2 lets the state check in startScanning pass on this first call.
        this.state = 2;
        CameraManager cameraManager = CameraManager.instance;
        Camera camera = CameraManager.camera;
        if (camera != null) {
            // The preview must be running first, because startScanning attaches the frame and
            // focus callbacks only when previewing is true.
            if (!cameraManager.previewing) {
                camera.startPreview();
                cameraManager.previewing = true;
            }
        }

        startScanning();
        marker();
    }

    public static void ignoreArgs(String left, String right) {
    }

    /**
     * Base64-decodes the input, splits the text and keeps the element at index 1, then applies a
     * chain of replace calls. If decoding, splitting or indexing throws, the input is returned
     * unchanged.
     */
    public static String decodeString(String encodedString) {
        String encodedResult;
        try {
            byte[] decodedBytes = Base64.decode(encodedString, 0);
            Thread.yield();
            String decoded = new String(decodedBytes);
            marker();
            ignoreArgs("", "");
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            encodedResult = parts[1];
        } catch (Exception e) {
            marker();
            return encodedString;
        }
        Collections.emptyList();
        marker();
        ignoreArgs("\\'", "\\'");
        marker();
        ignoreArgs("'", "'");
        // Turns escaped quote sequences (backslash then quote) back into plain quotes.
        encodedResult = encodedResult.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignoreArgs("\n", "\n");
        encodedResult = encodedResult.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignoreArgs("", "");
        marker();
        ignoreArgs("", "");
        encodedResult = encodedResult.replace("", "");
        SystemClock.elapsedRealtime();
        marker();
        return encodedResult;
    }

    public static String marker() {
        return "";
    }

    public void startScanning() {
        if (this.state == 2) {
            // Switching to 1 before attaching callbacks means a repeated restart_preview does not
            // register them twice.
            this.state = 1;
            CameraManager cameraManager = CameraManager.instance;

            DecodeThread decodeThread = this.decodeThread;
            try {
                // Blocks until DecodeThread.run has created its handler and counted down the
                // latch. An interrupt is swallowed and the handler field is read directly
                // afterwards.
                decodeThread.handlerReady.await();
            } catch (InterruptedException e) {
            }
            DecodeHandler decodeHandler = decodeThread.handler;

            // Hand preview frames to the decode thread
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (cameraManager.previewing) {
                    // The camera manager's shared preview callback is pointed at the decode
                    // handler with message id decode. The next preview frame therefore arrives on
                    // the decode thread as a decode message.
                    ActionRunner actionRunner = cameraManager.previewCallback;
                    actionRunner.handler = decodeHandler;
                    actionRunner.messageId = R.id.decode;
                    // A one-shot callback delivers a single frame. The decode_failed branch below
                    // registers it again for each later frame.
                    if (cameraManager.useOneShotPreviewCallback) {
                        camera.setOneShotPreviewCallback(actionRunner);
                    } else {
                        camera.setPreviewCallback(actionRunner);
                    }
                }
            }

            CameraManager cameraManager1 = CameraManager.instance;
            Camera camera2 = CameraManager.camera;
            if (camera2 != null) {
                if (cameraManager1.previewing) {
                    FocusCallback autoFocusCallback = cameraManager1.autoFocusCallback;
                    // When focusing completes, the camera manager's focus callback sends
                    // auto_focus back to this handler. That case focuses again while state is 1,
                    // so focusing continues for as long as scanning lasts.
                    autoFocusCallback.handler = this;
                    autoFocusCallback.messageId = R.id.auto_focus;
                    camera2.autoFocus(autoFocusCallback);
                }
            }

            View overlayView = this.activity.overlayView;
            // Redraws the scanning overlay so it reflects the new scan.
            overlayView.invalidate();
        }
        marker();
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            // Auto focus finished: focus again while scanning
            case R.id.auto_focus: {
                // Focus is repeated only while scanning. Once a result sets state to 2, the next
                // completion ends the loop.
                if (this.state == 1) {
                    CameraManager cameraManager = CameraManager.instance;
                    Camera camera = CameraManager.camera;
                    if (camera != null) {
                        if (cameraManager.previewing) {
                            FocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
                            autoFocusCallback.handler = this;
                            autoFocusCallback.messageId = R.id.auto_focus;
                            camera.autoFocus(autoFocusCallback);
                        }
                    }
                }
                break;
            }
            // Decoding failed: request the next preview frame
            case R.id.decode_failed: {
                // Repeats the frame request from startScanning without its state check, so each
                // failed frame leads straight to a request for the next one.
                this.state = 1;
                CameraManager cameraManager = CameraManager.instance;

                DecodeThread decodeThread = this.decodeThread;
                try {
                    decodeThread.handlerReady.await();
                } catch (InterruptedException e) {
                }
                DecodeHandler decodeHandler = decodeThread.handler;

                Camera camera = CameraManager.camera;
                if (camera != null) {
                    if (cameraManager.previewing) {
                        ActionRunner actionRunner = cameraManager.previewCallback;
                        actionRunner.handler = decodeHandler;
                        actionRunner.messageId = R.id.decode;
                        if (cameraManager.useOneShotPreviewCallback) {
                            camera.setOneShotPreviewCallback(actionRunner);
                        } else {
                            camera.setPreviewCallback(actionRunner);
                        }
                    }
                }
                break;
            }
            // Decoding succeeded: publish the scanned text and close
            case R.id.decode_succeeded: {
                // Setting state to 2 here stops any pending auto_focus completion from starting
                // another focus.
                this.state = 2;

                Bundle data = m.getData();
                if (data != null) {
                    marker();
                    Thread.currentThread();
                    Bitmap barcode = data.getParcelable(TextCodec.decodeValue(decodeString("")));
                }

                // m.obj holds the Result that DecodeHandler attached when it sent
                // decode_succeeded.
                Result rawResult = (Result) m.obj;
                // Vibrates for 200 ms only while the activity is resumed.
                if (this.activity.resumed) {
                    marker();
                    ignoreArgs("", "");
                    ((Vibrator) this.activity.getSystemService(
                            TextCodec.decodeValue(decodeString("")))).vibrate(200L);
                }

                String result = rawResult.getText();

                // Empty text shows a short toast. Non-empty text is posted as an AnalyticsEvent
                // with id 33221 carrying the scanned text. The activity finishes in both cases.
                if (TextUtils.isEmpty(result)) {
                    marker();
                    Toast.makeText(this.activity, TextCodec.decodeValue(decodeString("")), Toast.LENGTH_SHORT).show();
                } else {
                    boolean portrait = CoreApplication.videoPortrait;
                    AnalyticsEvent event = new AnalyticsEvent(33221);
                    event.value = result;

                    EventBus.getDefault().post(event);
                }

                this.activity.finish();
                break;
            }
            // m.obj is a URL string. It is opened with an intent whose action comes from a decoded
            // string, and the intent is flagged to open as a new document.
            case R.id.launch_product_query: {
                String url = (String) m.obj;

                marker();
                ignoreArgs("", "");

                String flKey = TextCodec.decodeValue(decodeString(""));

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(flKey, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                this.activity.startActivity(intent);
                break;
            }
            // startScanning only acts when state is 2, so this restarts scanning after a result
            // and does nothing mid-scan.
            case R.id.restart_preview:
                this.startScanning();
                break;
            // Passes the intent in m.obj back to the caller as an OK result, then finishes the
            // activity.
            case R.id.return_scan_result:
                this.activity.setResult(Activity.RESULT_OK, (Intent) m.obj);
                this.activity.finish();
                break;
            default:
                break;
        }

        marker();
    }
}
