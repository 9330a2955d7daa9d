// Stand-in (compile only) for androidx ViewCompat.postOnAnimation, used by BackgroundTask kind 1.
package app.compat;

import android.view.View;

public final class ViewCompatHelper {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
