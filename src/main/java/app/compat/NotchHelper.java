/*
 * Sets short-edges cutout mode on the given attributes; the change takes effect once the caller
 * applies them to its window.
 */
package app.compat;

import android.view.WindowManager;

/** Lets a full-screen window draw into the display cutout (API 28+). */
public final class NotchHelper {
    public static void applyCutoutMode(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
