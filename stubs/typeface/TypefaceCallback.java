// Stand-in (compile only) for androidx ResourcesCompat.FontCallback, used by TaskRunner kind 14.
package typeface;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceReady(Typeface typeface);
}
