/*
 * Wraps one toast as a Runnable. The activity, text and duration are captured at construction, and
 * the toast is shown whenever run is called, for example from runOnUiThread.
 */
package app.toast;

import android.app.Activity;
import android.widget.Toast;

public class ToastRunnable implements Runnable {
    private final Activity activity;
    private final String message;
    private final int duration;

    public ToastRunnable(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, this.message, this.duration).show();
    }
}
