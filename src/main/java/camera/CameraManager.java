/*
 * The one shared owner of the back camera. init makes the instance; openDriver opens the camera,
 * attaches the preview surface, picks the preview size and turns the display 90 degrees for a
 * portrait screen; closeDriver releases it. The Camera is kept in a static field, so a second
 * openDriver does nothing until closeDriver runs. stopPreview also detaches the preview and focus
 * callbacks from their handlers, so no frame or focus message arrives after it.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the back camera, runs its preview and knows where the scanning frame is. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;
    public final CameraConfig configManager;
    public final ActionRunner previewCallback;
    public final FocusCallback autoFocusCallback;
    public final boolean useOneShotPreviewCallback = true;
    public boolean previewing;
    public Rect framingRect;
    public Rect framingRectInPreview;

    private CameraManager(Context context) {
        this.configManager = new CameraConfig(context);
        this.previewCallback = new ActionRunner(configManager);
        this.autoFocusCallback = new FocusCallback();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device with no back camera; that is turned into an
            // IOException for the caller.
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            configManager.init(camera);
            // Turns the landscape preview upright on a portrait screen.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // The cached rectangles are cleared with the camera, so getFramingRect computes them
            // again after the next open.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void stopPreview() {
        // Stopping a preview that is not running does nothing, because previewing is tracked here.
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.handler = null;
            autoFocusCallback.handler = null;
            previewing = false;
        }
    }

    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the flash lit while the preview runs; off turns it off.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** A centred square, 3/4 of the screen's short side, in screen pixels; null while no camera is open. */
    public Rect getFramingRect() {
        if (camera == null) {
            return null;
        }
        if (framingRect == null) {
            Point screen = configManager.screenResolution;
            // Example: a 1080×1920 screen gives side 810, left 135 and top 555, so the frame is
            // (135, 555, 945, 1365).
            int side = Math.min(screen.x, screen.y) * 3 / 4;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
