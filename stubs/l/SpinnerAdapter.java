// Stand-in (compile only) for AppCompat's spinner drop-down adapter, used by SpinnerPopupController mode 1.
package l;

import android.widget.ListAdapter;

public interface SpinnerAdapter extends ListAdapter {
}
