/*
 * Per-thread scratch held through a ThreadLocal, so threads never share the array.
 */
package app.color;

/** Scratch array for the colour conversion in AppUtils.setStatusBarTone, one per thread. */
public final class ColorCache {
    public static final ThreadLocal<double[]> cache = new ThreadLocal<>();
}
