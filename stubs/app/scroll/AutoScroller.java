// Stand-in (compile only) for androidx AutoScrollHelper's state, read by BackgroundTask kind 1.
package app.scroll;

import android.view.View;
import android.widget.ListView;

public abstract class AutoScroller {
    public boolean animating, needsReset, needsCancel;
    public ScrollState scrollState;
    public View targetView;
    public ListView list;

    public abstract boolean shouldAnimate();
}
