// Stand-in (compile only) for androidx ViewCompat's static tag map, read by BackgroundTask kind 1.
package app.compat;

import java.util.WeakHashMap;

public final class ViewTagStore {
    public static WeakHashMap tags;
}
