/*
 * A one-shot preview callback: a frame is sent only while a handler is set, and the handler is
 * cleared after one message. Each new frame request must therefore set handler and messageId
 * again, and frames that arrive with no handler are dropped.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame to the handler set for it (messageId, arg1/arg2 = preview width/height, obj = the NV21 bytes). */
public final class ActionRunner implements Camera.PreviewCallback {
    public final CameraConfig configManager;
    public Handler handler;
    public int messageId;

    public ActionRunner(CameraConfig configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point resolution = configManager.cameraResolution;
        if (handler != null) {
            handler.obtainMessage(messageId, resolution.x, resolution.y, data).sendToTarget();
            handler = null;
        }
    }
}
