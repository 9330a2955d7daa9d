/*
 * Counts down with three behaviours chosen by kind. Kind 0 shows the remaining whole seconds in
 * the host's skip text and loads the home page at the end. Kind 1 re-applies the video orientation
 * on each tick. Kind 2, built from a PopupWindow, closes that window when time runs out. The
 * target is stored as Object and cast per kind, so each kind must be paired with the target type
 * its constructor sets.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.browser.ActivityHost;
import app.browser.CoreApplication;

import java.util.concurrent.TimeUnit;

public final class PopupCountdownTimer extends CountDownTimer {
    public final Object target;
    public final int kind;

    public PopupCountdownTimer(ActivityHost target, int mode) {
        // Mode 1 runs 1500 ms with ticks every 500 ms (about 1500, 1000 and 500 remaining); any
        // other mode runs 3000 ms with 1000 ms ticks. Mode 2 must not be passed here, because
        // onFinish casts the target to PopupWindow for that kind.
        super(mode == 1 ? 1500L : 3000L, mode == 1 ? 500L : 1000L);
        this.kind = mode;
        this.target = target;
        marker();
    }

    public PopupCountdownTimer(PopupWindow window) {
        // Kind 2 ignores ticks, so only the 3000 ms total matters: the popup closes three seconds
        // after start.
        super(3000L, 1500L);
        this.kind = 2;
        this.target = window;
        marker();
    }

    public static String marker() {
        return "gb8o8e6l7mfov0da3hk9hamgjnq11sp5";
    }

    public static void logPair(String text, String masked) {
    }

    /**
     * Base64-decodes the input, takes the second segment and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String encoded) {
        String content;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(encoded, 0);
            Runtime.getRuntime();
            String payload = new String(bytes);
            marker();
            Resources.getSystem();
            // split treats the separator as a regular expression; the second piece is kept, and a
            // payload with fewer than two pieces makes decoding fall back to returning the input.
            String[] parts = payload.split("a\u00f9\u0111");
            System.currentTimeMillis();
            content = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        Parcel.obtain();
        marker();
        logPair("'", "'");
        // Escape sequences are resolved in order: a literal backslash-quote becomes a quote, a
        // literal backslash-n becomes a newline, and a literal backslash-r is removed, so the text
        // a\nb with a literal backslash becomes a, newline, b.
        content = content.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        logPair("\\n", "\\n");
        marker();
        content = content.replace("\\n", "\n");
        marker();
        logPair("\\r", "\\r");
        marker();
        content = content.replace("\\r", "");
        Resources.getSystem();
        marker();
        return content;
    }

    @Override
    public final void onTick(long remainingMillis) {
        switch (kind) {
            case 0:
                TextView textView = ((ActivityHost) target).skipText;
                // Integer division truncates, so 2600 ms remaining shows 2 and the last tick
                // before finish shows 0.
                long seconds = remainingMillis / 1000;
                marker();
                TimeUnit.values();
                textView.setText("" + seconds);
                marker();
                return;

            // The orientation is re-read from CoreApplication.videoPortrait on every tick, so a
            // change to that flag takes effect within 500 ms during the 1.5 s run.
            case 1:
                ((ActivityHost) target).setRequestedOrientation(CoreApplication.videoPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                return;

            default:
                marker();
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                // When the countdown ends, the home page loads without waiting for the user to
                // skip.
                String[] requiredPermissions = ActivityHost.REQUIRED_PERMISSIONS;
                ((ActivityHost) target).loadHomePage();
                marker();
                return;

            case 1:
                marker();
                return;

            // Kind 2 dismisses its PopupWindow when the countdown ends.
            default:
                ((PopupWindow) target).dismiss();
                marker();
                return;
        }
    }

    private void reset() {
        marker();
    }

    private void reportTick(long unused) {
        marker();
    }
}
