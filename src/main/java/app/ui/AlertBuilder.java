/*
 * An AlertDialog whose title, message and two buttons come from public fields and are applied only
 * in show, so callers can fill the fields in any order after construction. The one-argument
 * constructor applies the DownloadDialog style, a fixed width from dialog_width and a wrap-content
 * height, and makes the dialog cancelable by the back key or an outside touch. Any failure during
 * that setup becomes a short toast instead of an exception.
 */
package app.ui;

import app.webview.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

/** A platform AlertDialog filled from public fields when shown. */
public class AlertBuilder extends AlertDialog {
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * 0 means show leaves the window size alone; only the one-argument constructor sets a positive
     * width.
     */
    public int width = 0;
    public int height = 300;
    public Activity activity;

    public AlertBuilder(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    public AlertBuilder(Activity activity) {
        this(activity, R.style.DownloadDialog);
        try {
            // getDimensionPixelSize converts the dimension resource to whole pixels for this
            // device's density.
            this.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = this.width;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(attributes);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showError(activity, e.getLocalizedMessage());
        }
    }

    @Override
    public void show() {
        if (title != null) {
            setTitle(title);
        }
        if (message != null) {
            setMessage(message);
        }
        if (positiveText != null) {
            // A null text leaves that button out. A button with a null listener is still shown and
            // only dismisses the dialog.
            setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        super.show();
        // The size is applied after super.show, and only when a positive width was set. Height is
        // then either 300 or WRAP_CONTENT from the constructor.
        if (width > 0) {
            getWindow().setLayout(width, height);
        }
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
