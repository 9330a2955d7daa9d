// Stand-in (compile only) for androidx activity's back-press bridge, used by BackgroundTask kind 3.
package androidx.activity;

import app.core.HostActivity;

public final class h_2 {
    public static void d(HostActivity activity) {
    }
}
