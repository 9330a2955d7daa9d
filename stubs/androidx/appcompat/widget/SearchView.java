// Stand-in (compile only) for androidx AppCompat's SearchView internals used by SearchFocusListener's default branch and SearchTextWatcher's non-zero branches.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Abstract and a LinearLayout here, while AppCompat's SearchView is concrete and extends
 * LinearLayoutCompat.
 */
public abstract class SearchView extends LinearLayout {
    public CharSequence mUserQuery;
    public EditText mSearchSrcTextView;
    public boolean mVoiceButtonEnabled, mIconified;
    public View mGoButton, mVoiceButton;
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }

    public abstract void updateSubmitButton(boolean enabled);

    public abstract void updateCloseButton();

    public abstract void updateSubmitArea();
}
