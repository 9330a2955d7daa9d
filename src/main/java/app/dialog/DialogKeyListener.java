/*
 * Returning true consumes back and search, on both key down and key up, so the dialog never acts
 * on them. Other keys return false and behave as usual.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps back and search from closing a dialog that must be answered. */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public DialogKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
