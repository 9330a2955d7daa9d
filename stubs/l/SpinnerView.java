// Stand-in (compile only) for AppCompat's AppCompatSpinner, used by SpinnerPopupController mode 1.
package l;

import android.content.Context;
import android.widget.Spinner;

public abstract class SpinnerView extends Spinner {
    public SpinnerView(Context context) {
        super(context);
    }
}
