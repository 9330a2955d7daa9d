/*
 * Turns a DialogParams, filled in by the caller through the public params field, into an
 * AlertDialog. create copies each part that is set onto a platform builder and builds the dialog.
 * Callers fill params first and then call create; a later change to params does not reach a dialog
 * already built.
 */
package app.alert;

import android.app.AlertDialog;
import android.content.Context;

import app.core.DialogParams;

/** Builds a platform AlertDialog from its DialogParams; only the parts that are set. */
public class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AlertDialog create() {
        DialogParams p = this.params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context);
        if (p.title != null) {
            builder.setTitle(p.title);
        }
        if (p.message != null) {
            builder.setMessage(p.message);
        }
        // A plain items array wins over an adapter. An adapter alone is shown either as a
        // single-choice list with checkedItem marked or as a plain list, and itemListener serves
        // all three cases.
        if (p.items != null) {
            builder.setItems(p.items, p.itemListener);
        } else if (p.adapter != null) {
            if (p.isSingleChoice) {
                builder.setSingleChoiceItems(p.adapter, p.checkedItem, p.itemListener);
            } else {
                builder.setAdapter(p.adapter, p.itemListener);
            }
        }
        if (p.positiveText != null) {
            builder.setPositiveButton(p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            builder.setNegativeButton(p.negativeText, p.negativeListener);
        }
        if (p.cancelListener != null) {
            builder.setOnCancelListener(p.cancelListener);
        }
        return builder.create();
    }
}
