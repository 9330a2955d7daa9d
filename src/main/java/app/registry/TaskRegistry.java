/*
 * Passes the candidate points the ZXing decoder reports into the result point list of a
 * CameraOverlayView. It also has a decodeField helper that turns a Base64 literal into plain text.
 */
package app.registry;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import app.browser.overlay.view.CameraOverlayView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Adds the result points the decoder finds to a CameraOverlayView, which draws them.
 */
public final class TaskRegistry implements ResultPointCallback {
    /**
     * The view whose resultPoints list receives every reported point.
     */
    public final CameraOverlayView owner;

    public TaskRegistry(CameraOverlayView view) {
        this.owner = view;
        filler();
    }

    public final void foundPossibleResultPoint(ResultPoint point) {
        // Points are appended as reported, with no check for duplicates and no limit on count.
        this.owner.resultPoints.add(point);
        filler();
    }

    public static String filler() {
        return "nprerfd1yg4oyyc2qsyqttc8daxyc9mcqtworib94twzeqy";
    }

    public static void discard(String first, String second) {}

    // Decodes a Base64 literal and unescapes it; returns the input unchanged when it cannot be decoded
    public static String decodeField(String encoded) {
        String result;
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            String decodedStr = new String(decoded);
            filler();
            Collections.emptySet();
            // Only the text after the first three-character marker is kept. A missing marker makes
            // parts[1] throw, and the input is then returned unchanged.
            String[] parts = decodedStr.split("ù\uE7C8\u0113");
            Runtime.getRuntime();
            result = parts[1];
        }
        catch (Exception e) {
            filler();
            return encoded;
        }
        filler();
        SystemClock.elapsedRealtime();
        filler();
        Locale.getDefault();
        // Escapes are undone in the same order as in DownloadTask: quote, then newline, then \r
        // removed.
        result = result.replace("\\'", "'");
        filler();
        discard("\\n", "\\n");
        filler();
        discard("\n", "\n");
        result = result.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        filler();
        discard("\\r", "\\r");
        filler();
        Executors.defaultThreadFactory();
        result = result.replace("\\r", "");
        Parcel.obtain();
        filler();
        return result;
    }
}
