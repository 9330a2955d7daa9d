/*
 * Relays a dialog's cancel, from the back key or a touch outside, to
 * ActivityHost.cancelFileCallbacks.
 */
package app.ui;

import android.content.DialogInterface;

import app.browser.ActivityHost;

/** Cancelling the upload chooser answers the page's waiting file callback with null. */
public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final ActivityHost host;

    public CancelHandler(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.host.cancelFileCallbacks();
    }
}
