// Stand-in (compile only) for AppCompat's text direction/alignment helpers, used by SpinnerPopupController mode 1.
package l;

import android.view.View;

public final class ListViewHelper {
    public static void setTextDirection(View view, int direction) {
        view.setTextDirection(direction);
    }

    public static void setTextAlignment(View view, int alignment) {
        view.setTextAlignment(alignment);
    }
}
