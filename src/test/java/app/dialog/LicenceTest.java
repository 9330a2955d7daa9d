/*
 * Tests the licence dialogs ActivityHost shows in onCreate, with AppConfig set to a test licence
 * URL and key and the start page off. start optionally writes a stored value into the activity's
 * preferences before setup, so onCreate reads it. views and edits walk a dialog's view tree to
 * find widgets, and latest takes the newest AlertDialog. Each test clicks dialog buttons in code,
 * idles the main looper, then checks dialogs, clipboard, toasts and stored preferences. tearDown
 * puts the three settings back to true and empty strings for other test classes.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.browser.ActivityHost;
import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Licence check at start-up (ActivityHost.onCreate). Buttons that end the app (kinds 6, 8, 9) are never clicked. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * Only compared with the text of the activation dialog's views.
     */
    private static final String URL = "https://licence.test/buy";

    @Before
    public void setUp() {
        AppConfig.showStartPage = false;
        AppConfig.licenseUrl = URL;
        AppConfig.licenseKey = "k";
    }

    @After
    public void tearDown() {
        AppConfig.showStartPage = true;
        AppConfig.licenseUrl = "";
        AppConfig.licenseKey = "";
    }

    /** Starts ActivityHost; a non-null stored value goes under the hidden (empty) preference key first. */
    private static ActivityHost start(String stored) {
        ActivityController<ActivityHost> controller = Robolectric.buildActivity(ActivityHost.class);
        if (stored != null) {
            // Written through controller.get() before setup, so the value is present when onCreate
            // reads it; commit writes it synchronously.
            controller.get().getPreferences(0).edit().putString("", stored).commit();
        }
        ActivityHost host = controller.setup().get();
        // Runs whatever onCreate posted, so its dialogs are showing by the time start returns.
        shadowOf(getMainLooper()).idle();
        return host;
    }

    /**
     * Pre-order, depth-first collection that appends to out and returns it, so callers pass a
     * fresh list and use the result directly.
     */
    private static List<View> views(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static List<View> edits(AlertDialog dialog) {
        // Fields come back in layout order: index 0 is the device code field and index 1 the entry
        // field, as the tests use them.
        return views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>());
    }

    private static AlertDialog latest() {
        // Casts the newest dialog to AlertDialog; a dialog of another type would throw
        // ClassCastException.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void notActivatedShowsActivationDialogWhoseDeviceCodeCopies() {
        ActivityHost host = start(null);
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // the confirm/decline labels are hidden (""), so both buttons are GONE; the tests below click them in code
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        boolean urlShown = false;
        for (View v : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // The |= keeps the flag set once any TextView matches; the loop never stops early.
            urlShown |= URL.equals(((TextView) v).getText().toString());
        }
        assertTrue(urlShown);
        EditText code = (EditText) edits(dialog).get(0);
        // The hidden digest name makes MessageDigest throw: the code is the raw device id.
        assertEquals(Settings.Secure.getString(host.getContentResolver(), "") + Build.SERIAL, code.getText().toString());
        // With no key listener the code field cannot be typed into.
        assertNull(code.getKeyListener());

        // Clicking the code field copies it, and the idle runs the posted work before the
        // clipboard is read.
        code.performClick();
        shadowOf(getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // back does not close it (DialogKeyListener)
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of a back press are sent, since Dialog acts on back at key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    /** Confirm runs SpinnerPopupController's check: MessageDigest.getInstance("") throws, checksum stays null. */
    @Test
    public void confirmEndsInNullChecksumAndStoresNothing() {
        ActivityHost host = start(null);
        AlertDialog dialog = latest();
        ((EditText) edits(dialog).get(1)).setText("abcdef");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure happens inside a main-looper task, so it surfaces from idle; nothing is
        // stored afterwards.
        assertThrows(NullPointerException.class, () -> shadowOf(getMainLooper()).idle());
        assertTrue(host.getPreferences(0).getAll().isEmpty());
    }

    /** A code longer than 6 has a day-count suffix; its start date is hidden and new Date("") throws. */
    @Test
    public void longCodeEndsAtHiddenStartDate() {
        ActivityHost host = start(null);
        AlertDialog dialog = latest();
        ((EditText) edits(dialog).get(1)).setText("abcdef17");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(IllegalArgumentException.class, () -> shadowOf(getMainLooper()).idle());
        assertTrue(host.getPreferences(0).getAll().isEmpty());
    }

    @Test
    public void declineShowsAboutDialogWithExitButton() {
        start(null);
        AlertDialog dialog = latest();
        // performClick runs the listener even though the button is GONE.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog about = latest();
        assertNotSame(dialog, about);
        assertTrue(about.isShowing());
        assertFalse(shadowOf(about).isCancelable());
        // its (exit) button's label is hidden (""), so AlertController hides the button: the app is held here
        assertEquals(View.GONE, about.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void expiredActivationReopensActivationDialog() {
        // A long-past date makes the stored activation expired; the dialog for that case has no
        // text fields and shows no toast.
        ActivityHost host = start("1/1/2000");
        AlertDialog expired = latest();
        assertFalse(shadowOf(expired).isCancelable());
        assertTrue(edits(expired).isEmpty());
        assertNull(ShadowToast.getLatestToast());

        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog activation = latest();
        assertNotSame(expired, activation);
        // The new activation dialog's code field matches AppUtils.deviceFingerprint for the same
        // activity.
        assertEquals(AppUtils.deviceFingerprint(host), ((EditText) edits(activation).get(0)).getText().toString());
    }

    /** Not expired: the "valid until" toast (its text parts are hidden: ""). The hidden keys are all "", so the
     *  stored expiry also stands as the activation state, which differs from the hidden mark: the dialog follows. */
    @Test
    public void validActivationShowsToast() {
        start("1/1/2999");
        // Exactly one toast is shown; the two-field activation dialog then appears as well.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(2, edits(latest()).size());
    }
}
