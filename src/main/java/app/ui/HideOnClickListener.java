package app.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.ActivityHost;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;

/**
 * Both modes behave identically.
 */
public final class HideOnClickListener implements View.OnClickListener {
    public final int mode;
    public final ActivityHost activity;
    public final boolean accepted;

    public HideOnClickListener(ActivityHost activity, boolean accepted, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.accepted = accepted;
        tag();
    }

    public static String tag() {
        return "jszm62zqdg";
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The start page hides and loading starts when the privacy gate is off or its terms
                // were accepted. Otherwise the click does nothing.
                if (!AppConfig.showSplashAd || this.accepted) {
                    this.activity.startPage.setVisibility(View.GONE);
                    // Runs after the start page is hidden so the page appears in place of it.
                    this.activity.loadHomePage();
                }
                tag();
                return;
            default:
                if (!AppConfig.showSplashAd || this.accepted) {
                    this.activity.startPage.setVisibility(View.GONE);
                    this.activity.loadHomePage();
                }
                tag();
                return;
        }
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input if that fails
    public static String decodeText(String cipherText) {
        try {
            Calendar.getInstance();
            byte[] decodedBytes = Base64.decode(cipherText, 0);
            Collections.emptyList();
            String decodedString = new String(decodedBytes);
            tag();
            checkPair("\u01d4f\u010d", "\u01d4f\u010d");
            // If the separator is absent, split[1] throws, which is caught, and the input is
            // returned as is.
            String[] split = decodedString.split("\u01d4f\u010d");
            Thread.currentThread();
            cipherText = split[1];
        } catch (Exception e) {
            tag();
            return cipherText;
        }
        Runtime.getRuntime();
        tag();
        checkPair("\\'", "\\'");
        tag();
        checkPair("'", "'");
        // Escaped quotes are restored first. Then "\n" becomes a newline and a literal "\r" is
        // removed.
        cipherText = cipherText.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        tag();
        VelocityTracker.obtain();
        tag();
        checkPair("\n", "\n");
        cipherText = cipherText.replace("\\n", "\n");
        Collections.emptyList();
        tag();
        checkPair("\\r", "\\r");
        tag();
        Parcel.obtain();
        cipherText = cipherText.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        tag();
        return cipherText;
    }

    public static void checkPair(String leftValue, String rightValue) {
    }
}
