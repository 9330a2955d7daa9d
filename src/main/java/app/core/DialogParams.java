/*
 * Plain holder of a dialog's parts, filled field by field and read by DialogBuilder.create; a null
 * field means that part is left out.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/** What an app.alert.DialogBuilder puts into its dialog. */
public class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener itemListener;
    public DialogInterface.OnCancelListener cancelListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    /**
     * A value of -1 leaves every row unchecked in a single-choice list.
     */
    public int checkedItem = -1;
    public boolean isSingleChoice;

    public DialogParams(Context context) {
        this.context = context;
    }
}
