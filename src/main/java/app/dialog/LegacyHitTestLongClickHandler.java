/*
 * Long-click listener for the platform WebView held in a SystemWebView, offering the same image
 * menu as the X5 handler. It returns false for a missing storage permission or a non-image
 * element, and consumes image presses, showing four choices only when AppConfig enables the menu.
 * A choice goes to ClickHandler with code 3 and the hit-test result. decodeTextPayloadAlt decodes
 * payloads the same way, using its own separator.
 */
package app.dialog;

import app.webview.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.ActivityHost;
import app.browser.webview.SystemWebView;
import app.config.AppConfig;
import app.webview.ClickHandler;

import java.util.Collections;
import java.util.Locale;

public  final class LegacyHitTestLongClickHandler implements View.OnLongClickListener {

    public final SystemWebView webView;

    public final Activity activity;

    public LegacyHitTestLongClickHandler(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        getSentinelToken();
    }

    /**
     * Bad Base64 or a missing separator, which leaves fewer than two parts so index 1 throws,
     * makes the catch return the argument unchanged.
     */
    public static String decodeTextPayloadAlt(String str) {
        String result;
        try {
            Runtime.getRuntime();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            System.nanoTime();
            String text = new String(data);
            getSentinelToken();
            ViewConfiguration.getPressedStateDuration();
            // The part at index 1 is the text between the first and second separator; anything
            // after a second separator is dropped.
            String[] array = text.split("\u01d6\u00f9\u0113");
            Collections.emptySet();
            result = array[1];
        } catch (Exception e) {
            getSentinelToken();
            return str;
        }
        getSentinelToken();
        SystemClock.elapsedRealtime();
        getSentinelToken();
        skipPair("\'", "\'");
        // Escapes are undone in order: \' becomes ', \n becomes a newline and \r is removed; for
        // example a\'b\r\nc becomes a'b, a line break, then c.
        result = result.replace("\\'", "\'");
        Collections.emptySet();
        getSentinelToken();
        Collections.emptyList();
        getSentinelToken();
        skipPair("\n", "\n");
        result = result.replace("\\n", "\n");
        Locale.getDefault();
        getSentinelToken();
        skipPair("\\r", "\\r");
        getSentinelToken();
        skipPair("", "");
        result = result.replace("\\r", "");
        Parcel.obtain();
        getSentinelToken();
        return result;
    }


    /** @noinspection EmptyMethod*/
    public static void skipPair(String lhs, String rhs) {
    }


    public static String getSentinelToken() {
        return "wtpzx52pcmgxei1dpvdp6z0c2ryv9q37xnx4pdhet2wftf48v";
    }



    @Override
    public boolean onLongClick(View v) {
        // The activity must be an ActivityHost, or this cast throws ClassCastException; without
        // storage permission the press goes to other handlers.
        if (!((ActivityHost)this.activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult result = this.webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Returning true while the menu is disabled still consumes image long presses, so the
            // WebView shows no other action for them.
            if (!AppConfig.enableLongPressMenu) {
                return true;
            }
            // Permissions are requested before the menu opens, so the save or share choice can
            // find them granted.
            AppUtils.requestStoragePermissions(this.activity);

            String[] items = new String[] { this.activity
                    .getString(R.string.image_save), this.activity
                    .getString(R.string.image_share), this.activity.getString(R.string.image_copy),
                    this.activity.getString(R.string.cancel) };
            // Code 3 is what sets this handler's choices apart in ClickHandler from the X5
            // handler's code 4; item 0 is preselected.
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity)
                    .setSingleChoiceItems(items, 0,
                            new ClickHandler(this,3,result))
                    .create();
            alertDialog.setCancelable(true);
            alertDialog.setTitle(this.activity.getString(R.string.dialog_title));
            alertDialog.show();

            return true;
        } else {
            return false;
        }
    }
}
