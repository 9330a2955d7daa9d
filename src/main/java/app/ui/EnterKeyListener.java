/*
 * Turns an Enter key press in the address field into a page load on the host activity, and also
 * offers a static helper that Base64-decodes a string, keeps the piece after a separator and
 * unescapes it. onKey reads the host's urlInput text at the moment of the press and hands it to
 * loadUrl.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.ActivityHost;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class EnterKeyListener implements View.OnKeyListener {

    public final ActivityHost activity;

    public EnterKeyListener(ActivityHost activity) {
        this.activity = activity;
        marker();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter triggers a load, so one press loads the page once rather
        // than again on key up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loadUrl(activity.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view still applies its own Enter
        // handling.
        return false;
    }

    public static String marker() {
        return "igi2axvzbs7l08mwgrmb82re5g0t5";
    }

    // Decodes a Base64 value and unescapes it; returns the input unchanged if it cannot be decoded.
    public static String decodeValue(String p) {
        String value;
        try {
            byte[] bytes = Base64.decode(p, 0);
            Locale.getDefault();
            String yRet = new String(bytes);
            marker();
            ViewConfiguration.getPressedStateDuration();
            // The decoded text is split on a separator and the second piece is kept; if the
            // separator is absent, splp[1] throws and the catch returns the original argument.
            final String[] splp = yRet.split("\u01d6d\u0115");
            Resources.getSystem();
            value = splp[1];
        } catch (Exception exp) {
            marker();
            return p;
        }
        Locale.getDefault();
        marker();
        discardPair("\\'", "\\'");
        marker();
        discardPair("'", "'");
        // Unescaping runs in a fixed order: \' becomes ', then \n becomes a newline, then \r is
        // removed; for example a\'b\n\r ends up as a'b followed by one newline.
        String tRet = value.replace("\\'", "'");
        Thread.yield();
        marker();
        discardPair("\\n", "\\n");
        marker();
        discardPair("\n", "\n");
        tRet = tRet.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        marker();
        marker();
        Parcel.obtain();
        tRet = tRet.replace("\\r", "");
        Executors.defaultThreadFactory();
        marker();
        return tRet;
    }


    public static void discardPair(String verbose, String key) {
    }

}
