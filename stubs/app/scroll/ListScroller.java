// Stand-in (compile only) for androidx ListViewCompat.scrollListBy, used by BackgroundTask kind 1.
package app.scroll;

import android.widget.ListView;

public final class ListScroller {
    public static void scrollBy(ListView list, int y) {
        list.scrollListBy(y);
    }
}
