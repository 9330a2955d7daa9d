/*
 * Long-click listener for an X5WebView that offers an image menu when the pressed element is an
 * image. It returns false, leaving the event unhandled, when the host reports no storage
 * permission or the element is not an image. Otherwise it consumes the event and, if AppConfig
 * enables the menu, requests permissions and shows four choices whose selection goes to
 * ClickHandler together with code 4 and the hit-test result.
 */
package app.dialog;

import app.webview.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.ActivityHost;
import app.browser.webview.X5WebView;
import app.config.AppConfig;
import app.webview.ClickHandler;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public  final class HitTestLongClickHandler implements View.OnLongClickListener {

    public final X5WebView webView;

    public final Activity activity;

    public HitTestLongClickHandler(Activity activity, X5WebView webView) {
        this.activity = activity;
        this.webView = webView;
        getSentinelText();
    }

    /** @noinspection EmptyMethod*/
    public static void ignorePair(String lhs, String rhs) {
    }

    public static String getSentinelText() {
        return "uqn7hzl7gd8f3rbtj8vybh9qobmq5690mvg72sm8d8or";
    }

    /**
     * Base64-decodes the argument, keeps the text between the first and second occurrence of a
     * fixed separator, then undoes escapes; bad Base64 or fewer than two parts land in the catch,
     * which returns the argument unchanged.
     */
    public static String decodeTextPayload(String str) {
        String result;
        try {
            System.nanoTime();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            String text = new String(data);
            getSentinelText();
            String[] array = text.split("\u01d8e\u0113");
            TimeUnit.values();
            result = array[1];
        } catch (Exception e) {
            getSentinelText();
            return str;
        }
        ViewConfiguration.getLongPressTimeout();
        getSentinelText();
        Thread.currentThread();
        getSentinelText();
        ignorePair("\'", "\'");
        // Unescaping runs in order: \' becomes ', \n becomes a newline and \r is dropped, so
        // it\'s\nok turns into it's, a line break, then ok.
        result = result.replace("\\'", "\'");
        Resources.getSystem();
        getSentinelText();
        TimeUnit.values();
        getSentinelText();
        SystemClock.elapsedRealtime();
        result = result.replace("\\n", "\n");
        TimeUnit.values();
        getSentinelText();
        ignorePair("\\r", "\\r");
        getSentinelText();
        ignorePair("", "");
        result = result.replace("\\r", "");
        Collections.emptyList();
        getSentinelText();
        return result;
    }



    @Override
    public boolean onLongClick(View v) {
        // The activity must be an ActivityHost, or this cast throws ClassCastException on the
        // first long press.
        if (!((ActivityHost)this.activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult result = this.webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // With the menu disabled the event is still consumed, so image long presses trigger
            // nothing else.
            if (!AppConfig.enableLongPressMenu) {
                return true;
            }
            AppUtils.requestStoragePermissions(this.activity);

            String[] items = new String[] { this.activity
                    .getString(R.string.image_save), this.activity
                    .getString(R.string.image_share), this.activity.getString(R.string.image_copy),
                    this.activity.getString(R.string.cancel) };
            // Item 0 is preselected, and ClickHandler gets this listener, code 4 and the hit-test
            // result for acting on the chosen entry.
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity)
                    .setSingleChoiceItems(items, 0,new ClickHandler(this, 4, result))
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
