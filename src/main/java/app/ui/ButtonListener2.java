/*
 * Click listener for dialog buttons whose action depends only on a kind code. Kinds 6, 8 and 9 end
 * the process; every other kind, listed or not, just dismisses its dialog.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * The dialogs' buttons that only need their kind: 0 storage permission, 1 exit confirm, 2 download confirm,
 * 4 geolocation deny, 5 download finished, 7 activated dismiss; 6 licence expired, 8 wrong code and
 * 9 activation declined end the app.
 */
public final class ButtonListener2 implements DialogInterface.OnClickListener {
    public final int kind;

    public ButtonListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 6:
            case 8:
            case 9:
                // System.exit stops the whole process at once with status 0, without finishing
                // activities or dismissing the dialog.
                System.exit(0);
                return;
            default:
                dialog.dismiss();
        }
    }
}
