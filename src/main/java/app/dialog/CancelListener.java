/*
 * Button handler for the notice dialog; its effect is fixed by the cancelable flag given at
 * construction.
 */
package app.dialog;

import android.content.DialogInterface;

/** The notice's negative button: dismisses a cancelable notice, ends the app otherwise. */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public CancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!this.cancelable) {
            // System.exit ends the whole process, so the app cannot be used past a notice that is
            // not cancelable.
            System.exit(0);
            return;
        }
        dialog.dismiss();
    }
}
