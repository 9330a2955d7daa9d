// Stand-in (compile only) for androidx DrawableContainer's animation step, used by BackgroundTask kind 6.
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class LoadingDrawable extends Drawable {
    public abstract void refresh(boolean schedule);
}
