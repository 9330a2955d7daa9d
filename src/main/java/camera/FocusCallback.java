/*
 * One-shot: after one auto-focus the handler is cleared, so it must be set again before the next
 * focus. The success flag travels as the message's obj.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Tells the handler set for it, 1.5 s after each auto-focus, so that it can focus again. */
public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500L);
            handler = null;
        }
    }
}
