/*
 * Serves two roles chosen by its constructor. As a spinner's popup, it builds a single-choice
 * AlertDialog from the stored adapter, prompt and the spinner's current selection, and a tap is
 * routed back through onClick to select that row on the spinner. As a dialog button listener, it
 * reads an entered code, can push a date forward by a day count taken from the code's tail, and
 * compares the code's first six characters with a digest of a second input plus a key. On a match
 * or a valid date it writes values into the activity's private preferences, then shows a result
 * dialog. The four shared fields are reinterpreted per mode, so every cast assumes the matching
 * constructor was used.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import android.widget.ListView;
import android.widget.Spinner;

import app.browser.TextCodec;
import app.browser.ActivityHost;
import app.ui.ButtonListener2;
import app.util.ConfigHolder;
import app.core.DialogParams;
import app.alert.DialogBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A popup-style implementation of a {@link AppCompatSpinner.SpinnerPopup} that allows
 * users to select one of the choices in an attached {@link ListAdapter}.
 * In mode 0 it instead handles the confirm button of the access-code dialog.
 */
public final class SpinnerPopupController
        implements AppCompatSpinner.SpinnerPopup, DialogInterface.OnClickListener {
    /**
     * Fixed at construction: 0 selects the code-checking branch of onClick, and any other value
     * selects the spinner branch.
     */
    public final int mode;
    // Code input (mode 0) or the shown popup dialog (mode 1)
    public KeyEvent.Callback inputOrDialog;
    // Host activity (mode 0) or the prompt (mode 1)
    public Object activityOrPrompt;
    // Second input (mode 0) or the list adapter (mode 1)
    public Object inputOrAdapter;
    // Key string (mode 0) or the spinner (mode 1)
    public final Object keyOrSpinner;

    /**
     * Mode 0 constructor, meant to be passed as a dialog button's click listener; the key is
     * appended to the second input's text before hashing.
     */
    public SpinnerPopupController(EditText codeInput, ActivityHost activity, EditText userInput,
                                  String key) {
        mode = 0;
        this.inputOrDialog = codeInput;
        this.activityOrPrompt = activity;
        this.inputOrAdapter = userInput;
        this.keyOrSpinner = key;
        blank();
    }

    /**
     * Mode 1 constructor; prompt and adapter start out null, so show does nothing until setAdapter
     * supplies a list.
     */
    public SpinnerPopupController(Spinner spinnerView) {
        mode = 1;
        this.keyOrSpinner = spinnerView;
        blank();
    }

    public static void noop(String first, String second) {}

    /**
     * Decodes Base64 with default flags into a string in the platform charset, picks the element
     * at index 1 of a split, and then rewrites escape sequences; if decoding or indexing throws,
     * the original input is returned unchanged.
     */
    public static String fromBase64(String input) {
        String part;
        try {
            byte[] valueDecoded = Base64.decode(input, Base64.DEFAULT);
            VelocityTracker.obtain();
            String u = new String(valueDecoded);
            blank();
            Collections.emptySet();
            String[] parts = u.split("");
            ViewConfiguration.getLongPressTimeout();
            // Throws when the split yields fewer than two elements, which sends control to the
            // catch block and returns the input as given.
            part = parts[1];
        } catch (Exception e) {
            blank();
            return input;
        }
        ViewConfiguration.getPressedStateDuration();
        blank();
        noop("\\'", "\\'");
        blank();
        noop("'", "'");
        // Turns each escaped single quote (backslash then quote) into a plain quote.
        String unescaped = part.replace("\\'", "'");
        Executors.defaultThreadFactory();
        blank();
        Thread.yield();
        blank();
        noop("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        blank();
        noop("", "");
        blank();
        Collections.emptySet();
        String result = withBreaks.replace("", "");
        SystemClock.uptimeMillis();
        blank();
        return result;
    }

    /**
     * Always returns the empty string; no call site shown uses the result.
     */
    public static String blank() {
        return "";
    }

    @Override
    public boolean isShowing() {
        // False before the first show and after dismiss, because the field is null then.
        Dialog popup = (AlertDialog) this.inputOrDialog;
        return popup != null && popup.isShowing();
    }

    @Override
    public void setVerticalOffset(int offset) {
        blank();
        noop("",
                "");
        String tag = TextCodec.decode(fromBase64(""));
        blank();
        Log.e(tag,
                TextCodec.decode(fromBase64("")));
        blank();
    }

    @Override
    public int getVerticalOffset() {
        return 0;
    }

    @Override
    public void show(int textDirection, int textAlignment) {
        // Without an adapter the call returns silently and no dialog is created.
        if (this.inputOrAdapter == null) {
            blank();
            return;
        }
        Spinner spinner;
        // Building on the spinner's popup context makes the dialog use the spinner's popup theme.
        DialogBuilder builder = new DialogBuilder((spinner = (Spinner) this.keyOrSpinner).getPopupContext());
        CharSequence prompt = (CharSequence) this.activityOrPrompt;
        DialogParams params = (DialogParams) builder.params;
        if (prompt != null) {
            params.title = prompt;
        }
        ListAdapter listAdapter = (ListAdapter) this.inputOrAdapter;
        // Passed as checkedItem so the radio mark starts on the current choice; with selection 2
        // the third row is checked.
        int selectedItemPosition = spinner.getSelectedItemPosition();
        params.adapter = listAdapter;
        // Registering this object routes row taps into onClick, where mode 1 takes the default
        // branch.
        params.itemListener = this;
        params.checkedItem = selectedItemPosition;
        params.isSingleChoice = true;
        AlertDialog popup = builder.create();
        // Stored before showing so dismiss and isShowing can reach this dialog; the ListView is
        // only available once create has run.
        this.inputOrDialog = popup;
        ListView listView = popup.getListView();
        // Applies the text direction and alignment the spinner passes in to the list rows.
        listView.setTextDirection(textDirection);
        listView.setTextAlignment(textAlignment);
        ((AlertDialog) this.inputOrDialog).show();
        blank();
    }

    @Override
    public void dismiss() {
        AlertDialog popup = (AlertDialog) this.inputOrDialog;
        // The null check makes a second dismiss harmless, and clearing the field lets the next
        // show build a fresh dialog.
        if (popup != null) {
            popup.dismiss();
            this.inputOrDialog = null;
        }
        blank();
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        blank();
        return null;
    }

    @Override
    public CharSequence getPrompt() {
        CharSequence prompt = (CharSequence) this.activityOrPrompt;
        blank();
        return prompt;
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        // Stored only; the title is applied the next time show builds a dialog.
        this.activityOrPrompt = prompt;
        blank();
    }

    @Override
    public void setBackgroundDrawable(Drawable bg) {
        blank();
        noop("",
                "");
        String tag = TextCodec.decode(fromBase64(""));
        blank();
        Thread.yield();
        Log.e(tag,
                TextCodec.decode(fromBase64("")));
        blank();
    }

    @Override
    public void setHorizontalOffset(int offset) {
        blank();
        String tag = TextCodec.decode(fromBase64(""));
        blank();
        SystemClock.uptimeMillis();
        Log.e(tag,
                TextCodec.decode(fromBase64("")));
        blank();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Takes effect on the next show; a dialog already on screen keeps its old adapter.
        inputOrAdapter = adapter;
        blank();
    }

    @Override
    public void setHeight(int pixels) {
        blank();
        noop("",
                "");
        String tag = TextCodec.decode(fromBase64(""));
        blank();
        Runtime.getRuntime();
        Log.e(tag,
                TextCodec.decode(fromBase64("")));
        blank();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object extra = this.keyOrSpinner;
        switch (this.mode) {
            case 0:
                {
                    // Trimmed user code: its first six characters must equal the digest prefix,
                    // and anything longer is an expiry suffix.
                    String text = ((EditText) inputOrDialog).getText().toString().trim();
                    int len = text.length();
                    Activity activity = (ActivityHost) this.activityOrPrompt;
                    blank();
                    Looper.getMainLooper();
                    String nuPinText = TextCodec.decode(fromBase64(""));
                    blank();
                    System.currentTimeMillis();
                    String ok = TextCodec.decode(fromBase64(""));
                    blank();
                    noop("",
                            "");
                    String title1 = TextCodec.decode(fromBase64(""));
                    String dMess;
                    if (len > 6) {
                        // Characters after the first six are a hex day count, multiplied by 23
                        String suffix = text.substring(6);
                        text = text.substring(0, 6);
                        Calendar calendar = Calendar.getInstance();
                        blank();
                        System.currentTimeMillis();
                        String startDate = TextCodec.decode(fromBase64(""));
                        // The start date string is parsed with the legacy Date(String)
                        // constructor.
                        calendar.setTime(new Date(startDate));
                        int daysMore = -1;
                        try {
                            int codeValue = Integer.parseInt(suffix, 16);
                            if (codeValue % 23 == 0) {
                                daysMore = codeValue / 23;
                            }
                        } catch (NumberFormatException ee) {}
                        // Field 6 is Calendar.DAY_OF_YEAR; adding days rolls over into the next
                        // month or year as needed.
                        calendar.add(6, daysMore);
                        Date date = calendar.getTime();

                        // Finally, compare dates to see whether or not we've expired
                        if (date.compareTo(new Date()) <= 0) {
                            AlertDialog alert = new AlertDialog.Builder(activity).create();
                            alert.setMessage(nuPinText);
                            alert.setTitle(title1);
                            alert.setCancelable(false);
                            alert.setButton(-2, ok, new ButtonListener2(6));
                            alert.show();
                            blank();
                            return;
                        }
                        String dtar = date.toString();
                        int config = ConfigHolder.value;
                        // The expiry date's toString form is saved first; commit writes
                        // synchronously, so the value is stored even if the checksum later fails.
                        SharedPreferences.Editor edior = activity.getPreferences(Context.MODE_PRIVATE).edit();
                        blank();
                        noop("",
                                "");
                        edior.putString(TextCodec.decode(fromBase64("")),
                                dtar);
                        edior.commit();
                        blank();
                        Executors.defaultThreadFactory();
                        String prefix = TextCodec.decode(fromBase64(""));
                        StringBuilder message = new StringBuilder(prefix);
                        blank();
                        Thread.currentThread();
                        String nTill = TextCodec.decode(fromBase64(""));
                        // The success message is a prefix, then the expiry date in the decoded
                        // pattern, then a closing string.
                        StringBuilder withDate = message.append(new SimpleDateFormat(nTill).format(date));
                        blank();
                        dMess = withDate.append(TextCodec.decode(fromBase64("")))
                                .toString();
                    } else {
                        blank();
                        noop("",
                                "");
                        // Codes of six or fewer characters get a fixed message and store no date.
                        dMess = TextCodec.decode(fromBase64(""));
                    }
                    String text1 = ((EditText) inputOrAdapter).getText().toString();
                    String huh = (String) extra;
                    String checksum;
                    try {
                        // The digest input is the second field's text followed by the key,
                        // converted to bytes in the platform default charset.
                        String input = text1 + huh;
                        blank();
                        Locale.getDefault();
                        MessageDigest digest = MessageDigest.getInstance("");
                        byte[] bytes = input.getBytes();
                        System.nanoTime();
                        digest.update(bytes);
                        System.nanoTime();
                        byte[] hash = digest.digest();
                        StringBuilder ag = new StringBuilder();
                        for (int i = 0; i < hash.length; i++) {
                            // Each byte becomes two lowercase hex digits: adding 256 forces three
                            // digits and the leading one is dropped, e.g. 0x0a becomes 266, then
                            // "10a", then "0a".
                            ag.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
                        }
                        // Six hex characters cover the first three digest bytes.
                        checksum = ag.toString().substring(0, 6);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        checksum = null;
                    }
                    // The comparison is case-sensitive, so the code must use lowercase hex to
                    // match.
                    if (checksum.equals(text)) {
                        // We are golden here!
                        int config = ConfigHolder.value;
                        // On a match, a decoded value and then the device fingerprint are written
                        // to the activity's preferences before the success dialog appears.
                        SharedPreferences.Editor edior1 = activity.getPreferences(Context.MODE_PRIVATE).edit();
                        blank();
                        noop("",
                                "");
                        String futkajg = TextCodec.decode(fromBase64(""));
                        blank();
                        SystemClock.elapsedRealtime();
                        edior1.putString(futkajg, fromBase64(""));
                        edior1.commit();
                        String pu = AppUtils.deviceFingerprint(activity);
                        SharedPreferences.Editor edior11 = activity.getPreferences(Context.MODE_PRIVATE).edit();
                        blank();
                        SystemClock.elapsedRealtime();
                        edior11.putString(TextCodec.decode(fromBase64("")),
                                pu);
                        edior11.commit();
                        AlertDialog see1 = new AlertDialog.Builder(activity).create();
                        see1.setMessage(dMess);
                        see1.setTitle(title1);
                        see1.setCancelable(false);
                        // Each outcome gives ButtonListener2 a different number: 6 for expired, 7
                        // for a match, 8 for a mismatch.
                        see1.setButton(-2, ok, new ButtonListener2(7));
                        see1.show();
                    } else {
                        AlertDialog mo = new AlertDialog.Builder(activity).create();
                        mo.setMessage(nuPinText);
                        mo.setTitle(title1);
                        mo.setCancelable(false);
                        mo.setButton(-2, ok, new ButtonListener2(8));
                        mo.show();
                    }
                    blank();
                    return;
                }
            default:
                {
                    AdapterView spinner = (Spinner) extra;
                    // Moves the spinner's selection to the tapped row; performItemClick runs only
                    // when an item-click listener is registered, using the adapter's id for that
                    // row.
                    spinner.setSelection(which);
                    if (spinner.getOnItemClickListener() != null) {
                        spinner.performItemClick(null, which, ((ListAdapter) inputOrAdapter).getItemId(which));
                    }
                    // Closes the popup and clears the field, so the next tap on the spinner builds
                    // a new dialog.
                    dismiss();
                    blank();
                    return;
                }
        }
    }
}
