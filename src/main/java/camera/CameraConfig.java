/*
 * Holds the screen size, read once from display metrics, and after init the preview size and
 * format chosen for an opened camera. cameraResolution stays null until init has run, so readers
 * must wait for openDriver.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/** Screen size and the camera's preview size and format. */
public final class CameraConfig {
    public final Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    public CameraConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** Picks the supported preview size nearest the screen; both are compared in landscape axes, as the camera gives them. */
    public void init(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        // Preview sizes are given in landscape, so the screen is compared as long side by short
        // side in either orientation.
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        // The camera's current size is the fallback when it lists no supported sizes.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Example: a 1080×2340 screen gives long 2340 and short 1080. 1920×1080 scores 420
                // + 0 = 420 and 2560×1440 scores 220 + 360 = 580, so 1920×1080 wins.
                int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
                // Strict less-than keeps the first of two equally near sizes.
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        cameraResolution = new Point(best.width, best.height);
        parameters.setPreviewSize(best.width, best.height);
        // The chosen size is written back to the camera, so the frames ActionRunner sees match
        // cameraResolution.
        camera.setParameters(parameters);
    }
}
