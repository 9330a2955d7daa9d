/*
 * A full-screen QR scanner: a SurfaceView preview with CameraOverlayView on top, and a bottom bar
 * of back, flash and album buttons wired to ShareClickListener by index. The camera opens only
 * once the activity is resumed and the surface exists, whichever comes second. onPause stops the
 * CaptureHandler's decode thread and releases the camera. An album pick (request code 100) is
 * copied into the cache and decoded by BackgroundTask kind 14 on a worker thread, which answers
 * through dispatcher. Both paths end in publish.
 */
package app.webview.camera.activity;

import app.webview.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.browser.overlay.view.CameraOverlayView;
import app.dialog.AnalyticsEvent;
import app.worker.BackgroundTask;

import camera.CameraManager;

import decode.CaptureHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

import share.ShareClickListener;

/** The QR scanner: camera preview with a scanning frame; a code read from the camera or a picked image is sent to the browser. */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    public CameraOverlayView overlayView;
    /**
     * Created by initCamera and set to null by onPause, so null means no decoding is running.
     */
    public CaptureHandler previewHandler;
    public boolean resumed;
    /**
     * The torch state that toggleFlash sends to CameraManager.setTorch.
     */
    public boolean flashOn;
    public String selectedImagePath;
    /**
     * Bound to the main looper, so results posted from the worker thread reach publish and the
     * toast on the UI thread.
     */
    public Handler dispatcher;
    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether it can open
     * the camera now or must wait for the callback.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CameraManager is a process-wide singleton; init creates it only the first time, and
        // later scanners reuse it.
        CameraManager.init(getApplication());
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        overlayView = new CameraOverlayView(this);
        root.addView(overlayView);
        // back, flash, album
        LinearLayout bar = new LinearLayout(this);
        // Each button's index (0, 1, 2) is passed to ShareClickListener in this array's order, so
        // reordering the icons changes what each button does.
        int[] icons = {android.R.drawable.ic_menu_close_clear_cancel, android.R.drawable.ic_menu_camera,
                android.R.drawable.ic_menu_gallery};
        for (int i = 0; i < icons.length; i++) {
            ImageButton button = new ImageButton(this);
            button.setImageResource(icons[i]);
            button.setOnClickListener(new ShareClickListener(this, i));
            bar.addView(button);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width bar as tall as its buttons,
        // pinned to the bottom.
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);

        // 101: a picked image's text; 102: no code in it
        dispatcher = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what == 101) {
                    publish((String) m.obj);
                } else if (m.what == 102) {
                    Toast.makeText(CameraActivity.this, R.string.no_code, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface survived a pause, the camera reopens here directly; otherwise
        // surfaceCreated opens it once the surface is ready.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Taken into a local so all of the teardown works on one handler, although the field is
        // cleared at the end.
        CaptureHandler handler = previewHandler;
        if (handler != null) {
            // Order matters: mark the handler, stop the preview (which also detaches the preview
            // and focus callbacks from their handlers), ask the decode thread to quit, wait for
            // it, then drop results already queued.
            handler.state = 2;
            CameraManager.instance.stopPreview();
            Message.obtain(handler.decodeThread.handler, R.id.quit).sendToTarget();
            try {
                // Waits at most 500 ms. A decode thread still running after that is left to end on
                // its own, and an interrupt only cuts the wait short.
                handler.decodeThread.join(500L);
            } catch (InterruptedException e) {
            }
            // Results the decode thread posted before quitting are removed, so none is handled
            // after the pause.
            handler.removeMessages(R.id.decode_succeeded);
            handler.removeMessages(R.id.decode_failed);
            previewHandler = null;
        }
        // Outside the if, so the camera is released on every pause even when no handler was made.
        // Closing also clears the cached framing rectangles.
        CameraManager.instance.closeDriver();
    }

    private void initCamera(SurfaceHolder holder) {
        // Any failure to open the camera, an IOException or a RuntimeException from Camera.open,
        // closes the scanner.
        try {
            CameraManager.instance.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            finish();
            return;
        }
        // One handler per open: onPause sets it to null, so each resume that opens the camera
        // builds a fresh one.
        if (previewHandler == null) {
            previewHandler = new CaptureHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against the camera being opened a second time for a surface already handled.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is released in onPause.
        hasSurface = false;
    }

    public void toggleFlash() {
        CameraManager.instance.setTorch(flashOn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick (code 100) that returns a Uri goes on. A cancelled pick
        // returns without any message.
        if (requestCode != 100 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Content URIs have no readable path, so their bytes are copied into a fixed cache file
        // named picked, overwritten by each pick. A file URI is read in place.
        File file = new File(getCacheDir(), "picked");
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop also stops on a zero-byte
                // read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // A failed copy drops the pick: no toast and no decode.
                return;
            }
        }
        // canRead also rules out a file URI path this app cannot open.
        if (file.canRead()) {
            selectedImagePath = file.getPath();
            // selectedImagePath is assigned before start, so the new thread sees it as soon as it
            // runs.
            new Thread(new BackgroundTask(14, this)).start();
        }
    }

    /** Hands the scanned text to the browser (ActivityHost loads it) and closes the scanner. */
    public void publish(String text) {
        AnalyticsEvent event = new AnalyticsEvent(33221);
        // The scanned text travels as the event's value, and the scanner closes right after
        // posting it.
        event.value = text;
        EventBus.getDefault().post(event);
        finish();
    }
}
