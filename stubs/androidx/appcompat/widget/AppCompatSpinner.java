// Stand-in (compile only) for AppCompat's AppCompatSpinner.SpinnerPopup, implemented by SpinnerPopupController mode 1.
package androidx.appcompat.widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/**
 * Extends nothing, whereas AppCompat's AppCompatSpinner extends Spinner.
 */
public class AppCompatSpinner {
    public interface SpinnerPopup {
        boolean isShowing();
        void dismiss();
        void show(int textDirection, int textAlignment);
        void setAdapter(ListAdapter adapter);
        void setBackgroundDrawable(Drawable bg);
        void setVerticalOffset(int offset);
        void setHorizontalOffset(int offset);
        int getVerticalOffset();
        int getHorizontalOffset();
        Drawable getIcon();
        void setPrompt(CharSequence prompt);
        CharSequence getPrompt();
        void setHeight(int pixels);
    }
}
