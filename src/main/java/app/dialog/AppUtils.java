/*
 * Static helpers shared by the app's screens: byte-size formatting, a lazily created background
 * pool, a short hex device identifier, permission checks and requests, status-bar coloring by
 * luminance, a modal dialog that shows that identifier beside an input field, toasts, keyboard
 * hiding and a cache of download file names sent by servers. Most display texts and keys come from
 * decodeText passed through TextCodec.decodeValue. State carried between calls lives in static
 * fields: sharedPool guarded by lock, the reused toast, and urlCache filled by recordHeader and
 * keyed by URL.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.ActivityHost;
import app.browser.CoreApplication;
import app.browser.TextCodec;
import app.codec.PermissionCallback;
import app.permission.PermissionChecker;
import app.permission.PermissionRequester;
import app.toast.ToastRunnable;
import app.util.ConfigHolder;
import app.ui.ButtonListener;
import app.ui.ClickHandler;
import app.color.ColorCache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class AppUtils {

    public static SharedPreferences preferences = null;

    public static final ConfigHolder helper = new ConfigHolder();

    /**
     * In this file it is assigned only by backgroundPool, inside the lock block, so reads
     * elsewhere may see null until that method has run once.
     */
    public static PermissionCallback sharedPool = null;
    /**
     * One toast reused by showToast, so repeated messages replace the text of a single toast
     * instead of queueing new ones.
     */
    public static Toast toast = null;
    public static final Object lock = new Object();
    public static int textZoom = 100;



    static {
        emptyString();
    }

    /** Formats a byte count, scaled by powers of 1024. */
    public static String formatFileSize(long size) {
        emptyString();
        discardPair("", "");
        String pattern = TextCodec.decodeValue(decodeText(""));
        NumberFormat format = new DecimalFormat(pattern);
        // Zero returns early, before any pattern formatting or unit division.
        if (size == 0L) {
            emptyString();
            discardPair("", "");
            emptyString();
            return "";
        }
        String result;
        // Branch limits are 1024, 1024² and 1024³ bytes; for example 1536 fails the first test,
        // passes the second and formats 1536 / 1024.0 = 1.5 with the decoded pattern.
        if (size < 1024L) {
            String value = format.format((double) size);
            emptyString();
            discardPair("", "");
            result = value + "";
        } else if (size < 1048576L) {
            String value = format.format(size / 1024.0d);
            emptyString();
            SystemClock.elapsedRealtime();
            result = value + "";
        } else if (size < 1073741824L) {
            String value = format.format(size / 1048576.0d);
            emptyString();
            TimeUnit.values();
            result = value + "";
        } else {
            // Everything from 1024³ bytes up is scaled by 1024³, since there is no larger unit; 5
            // × 1024³ bytes formats 5.
            String value = format.format(size / 1073741824.0d);
            emptyString();
            discardPair("", "");
            result = value + "";
        }
        emptyString();
        return result;
    }

    /** Lazily creates the shared background pool under the lock. */
    public static PermissionCallback backgroundPool() {
        PermissionCallback callback;
        // Test and assignment share one lock, so threads calling at the same time all get the same
        // instance; 23 is passed to the constructor as is.
        synchronized (lock) {
            if (sharedPool == null) {
                sharedPool = new PermissionCallback(23);
            }
            callback = sharedPool;
        }
        emptyString();
        return callback;
    }

    /**
     * Reads a Settings.Secure value under a decoded key, appends Build.SERIAL, hashes the result
     * and keeps the start of its hex form, so the same device gives the same short text on each
     * call.
     */
    public static String deviceFingerprint(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        emptyString();
        discardPair("", "");
        String txt = TextCodec.decodeValue(decodeText(""));
        // String concatenation turns a null secure-setting value into the text null rather than
        // failing.
        String id = Settings.Secure.getString(resolver, txt) + Build.SERIAL;
        try {
            emptyString();
            discardPair("", "");

            Locale.getDefault();
            MessageDigest digest = MessageDigest.getInstance("");
            Runtime.getRuntime();
            byte[] bytes = digest.digest(id.getBytes());
            StringBuilder sd = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps negative bytes to 0..255 and one-digit results get a
                // leading 0, so byte -1 gives ff and byte 10 gives 0a, keeping two characters per
                // byte.
                String str = Integer.toHexString(bytes[i] & 0xFF);
                if (str.length() < 2) {
                    sd.append(0);
                }
                sd.append(str);
            }
            id = sd.toString();
            // Six hex characters are the first three digest bytes; a digest shorter than three
            // bytes would make substring throw.
            id = id.substring(0, 6);
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        emptyString();
        return id;
    }



    /**
     * Base64-decodes the argument, splits the text and keeps the part at index 1, then applies
     * replacements; any exception along the way returns the argument unchanged instead of
     * throwing.
     */
    public static String decodeText(String str) {
        String result;
        try {
            Thread.yield();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            Parcel.obtain();
            String text = new String(data);
            emptyString();
            discardPair("", "");
            String[] array = text.split("");
            // Index 1 needs at least two parts; a shorter array throws here and the catch hands
            // back the original input.
            result = array[1];
            emptyString();
            discardPair("\\\'", "\\\'");
            emptyString();
            discardPair("\'", "\'");
            result = result.replace("\\'", "\'");//handle single quote
            VelocityTracker.obtain();
            emptyString();
            emptyString();
            discardPair("\n", "\n");
            result = result.replace("", "\n");//handle newline
            ViewConfiguration.getLongPressTimeout();
            emptyString();
            emptyString();
            SystemClock.uptimeMillis();
            result = result.replace("", "");
        } catch (Exception e) {
            emptyString();
            return str;
        }
        emptyString();
        return result;
    }

    /**
     * Checks each non-null, non-empty permission in order and stops at the first denied one, so
     * the result is the grant state of the last permission checked.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stays false when context is null, the array is empty or every entry is null or empty, so
        // such input counts as not granted; with a non-null context the array itself must not be
        // null.
        boolean allGranted = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    emptyString();
                    Executors.defaultThreadFactory();
                    if (!permission.equals("")) {
                        allGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                        emptyString();
                        Resources.getSystem();
                        String msg = permission + ":" + allGranted;
                        emptyString();
                        Calendar.getInstance();
                        String tag = TextCodec.decodeValue(decodeText(""));
                        // Each permission checked is logged with its grant state, under a tag
                        // decoded at each loop step.
                        Log.i(tag, msg);
                        if (!allGranted) {
                            break;
                        }
                    }
                }
            }
        }
        return allGranted;
    }

    public static String emptyString() {
        return "";
    }

    /**
     * Runs only on API levels above 21; if any of the four decoded permissions is missing, all
     * four are requested in one call, not just the missing ones.
     */
    public static void requestStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > 21) {
            emptyString();
            Calendar.getInstance();
            String fineLocation = TextCodec.decodeValue(decodeText(""));
            boolean accessFineLocation = PermissionChecker.check(activity, fineLocation) == PackageManager.PERMISSION_GRANTED;
            emptyString();
            SystemClock.uptimeMillis();
            String coarseLocation = TextCodec.decodeValue(decodeText(""));
            emptyString();
            String readable = TextCodec.decodeValue(decodeText(""));
            emptyString();
            Locale.getDefault();
            String writable = TextCodec.decodeValue(decodeText(""));
            // The || chain checks the remaining three only when fineLocation was granted, and
            // stops at the first one not granted.
            if (!accessFineLocation || PermissionChecker.check(activity,
                    writable) != PackageManager.PERMISSION_GRANTED || PermissionChecker.check(activity,
                    readable) != PackageManager.PERMISSION_GRANTED || PermissionChecker.check(activity, coarseLocation) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{readable, coarseLocation, fineLocation, writable};
                PermissionRequester.request(activity, permissions);
            }

        }
        emptyString();
    }

    /**
     * Reports through the callback whether every permission is already granted; below API 23 it
     * reports true without checking. On the first missing one it requests the whole list and
     * reports false at once, without waiting for the user's answer.
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        boolean result = false;
        // A null activity returns before the callback is invoked, so the caller receives no result
        // at all.
        if (activity == null) {
            emptyString();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // An empty permissions array skips the loop and leaves result true, so the callback
            // gets true.
            int length = permissions.length;
            result = true;
            for (int i = 0; i < length; i++) {
                if (PermissionChecker.check(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.request(activity, permissions);
                    result = false;
                    break;
                }
            }
        } else {
            result = true;
        }
        if (result) {
            callback.onResult(Boolean.valueOf(true));
        } else {
            callback.onResult(Boolean.valueOf(false));
        }
        emptyString();
    }

    /** Colors the status bar and picks dark icons when the color's luminance (CIE Y) is high. */
    public static void setStatusBarTone(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Reuses the array held by ColorCache.cache and stores a new three-element array only when
        // none is set yet.
        double[] xyz = ColorCache.cache.get();
        if (xyz == null) {
            xyz = new double[3];
            ColorCache.cache.set(xyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // A cached array of any other length is rejected with an exception before any conversion.
        if (xyz.length != 3) {
            emptyString();
            Collections.emptySet();
            String txt = TextCodec.decodeValue(decodeText(""));
            throw new IllegalArgumentException(txt);
        }
        // Each channel is scaled to 0..1 and linearized with the sRGB curve: below 0.04045 it is
        // divided by 12.92, otherwise ((c + 0.055) / 1.055)^2.4; 255 gives 1.0 and 0 gives 0.0.
        double r = ((double) red) / 255.0d;
        r = r < 0.04045d ? r / 12.92d : Math.pow((r + 0.055d) / 1.055d, 2.4d);
        double g = ((double) green) / 255.0d;
        g = g < 0.04045d ? g / 12.92d : Math.pow((g + 0.055d) / 1.055d, 2.4d);
        double b = ((double) blue) / 255.0d;
        b = b < 0.04045d ? b / 12.92d : Math.pow((b + 0.055d) / 1.055d, 2.4d);
        xyz[0] = (0.1805d * b + (0.3576d * g + 0.4124d * r)) * 100.0d;
        // Y is relative luminance on a 0..100 scale: white gives about 100, pure red 21.26, pure
        // green 71.52 and pure blue 7.22.
        xyz[1] = (0.0722d * b + (0.7152d * g + 0.2126d * r)) * 100.0d;
        xyz[2] = (0.9505d * b + (0.1192d * g + 0.0193d * r)) * 100.0d;
        // Y of 50 or more selects dark icons, so white and pure green get the light-status-bar
        // flag while pure red and blue do not; each call replaces the decor view's whole
        // visibility bitmask with that one flag.
        if (xyz[1] / 100.0d >= 0.5d) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        emptyString();
    }

    /** @noinspection EmptyMethod */
    public static void discardPair(String first, String second) {
    }


    /**
     * Builds a vertical dialog holding a label made from txt1 plus decoded text, a second label, a
     * read-only field showing deviceFingerprint, a third label and an editable field. The positive
     * button hands the editable field, the activity, the identifier field and txt5 to
     * SpinnerPopupController; the negative button uses ButtonListener with code 4.
     */
    public static void showCopyDialog(ActivityHost activity, String txt1, String txt5) {
        // The same object is used here as a Context and later passed to deviceFingerprint as an
        // Activity, so ActivityHost has to be an Activity subtype for this to compile.
        Context context = activity;
        LinearLayout linearLayout = new LinearLayout(context);
        TextView textView = new TextView(context);
        emptyString();
        Looper.getMainLooper();
        String txt2 = TextCodec.decodeValue(decodeText(""));
        String txt3 = txt1.concat(txt2);
        textView.setText(txt3);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(context);
        emptyString();
        TimeUnit.values();
        String txt4 = TextCodec.decodeValue(decodeText(""));
        textView2.setText(txt4);
        linearLayout.addView(textView2);
        EditText editText1 = new EditText(context);
        String deviceId = deviceFingerprint(activity);
        editText1.setText(deviceId);
        // -1 is MATCH_PARENT, so the field fills the width and height offered by the layout.
        editText1.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Input type 0 with a null key listener blocks typing, while setTextIsSelectable keeps the
        // identifier selectable so it can still be copied.
        editText1.setInputType(0);
        editText1.setKeyListener(null);
        editText1.setTextIsSelectable(true);
        ClickHandler clickHandler = new ClickHandler(activity, editText1, 1);
        editText1.setOnClickListener(clickHandler);
        linearLayout.addView(editText1);
        TextView textView3 = new TextView(context);
        emptyString();
        Executors.defaultThreadFactory();
        String txt8 = TextCodec.decodeValue(decodeText(""));
        textView3.setText(txt8);
        linearLayout.addView(textView3);
        EditText editText2 = new EditText(context);
        editText2.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        linearLayout.addView(editText2);
        // Orientation 1 is vertical, so the views stack top to bottom in the order they were
        // added.
        linearLayout.setOrientation(1);
        linearLayout.setPadding(10, 10, 10, 10);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        emptyString();
        discardPair("", "");
        String txt16 = TextCodec.decodeValue(decodeText(""));
        dialog.setTitle(txt16);
        dialog.setView(linearLayout);
        SpinnerPopupController spinnerPopupController = new SpinnerPopupController(editText2, activity, editText1, txt5);
        emptyString();
        discardPair("", "");
        String txt17 = TextCodec.decodeValue(decodeText(""));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, txt17, spinnerPopupController);
        ButtonListener buttonListener = new ButtonListener(activity, 4);
        emptyString();
        discardPair("", "");
        String txt19 = TextCodec.decodeValue(decodeText(""));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, txt19, buttonListener);
        // Back presses and outside taps do not close the dialog; key events still go to
        // DialogKeyListener.
        dialog.setCancelable(false);
        DialogKeyListener keyListener = new DialogKeyListener(1);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
        emptyString();
    }

    public static void showMessageOnUiThread(Activity activity, String content) {
        // The content and Toast.LENGTH_LONG are handed to a ToastRunnable that runs on the
        // activity's UI thread, so callers may be on any thread.
        Runnable runnable = new ToastRunnable(activity, content, Toast.LENGTH_LONG);
        activity.runOnUiThread(runnable);
        emptyString();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showToast(Context context, String txt) {
        try{
            // Only the first call's context creates the shared toast; later calls change its text
            // and show it again.
            if(toast!=null) {
                toast.setText(txt);
            }else {
                toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception e){
            CoreApplication.mainHandler.post(() -> Toast.makeText(context, txt, Toast.LENGTH_SHORT).show());
        }
        emptyString();
    }

    /** File names sent by servers (Content-Disposition), by download URL. */
    public static java.util.HashMap<String, String> urlCache = new java.util.HashMap<>();

    /** File extensions that end a derived download name, tried in this order. */
    public static String[] KEYWORDS_SHORT = {".apk", ".zip", ".pdf", ".mp4", ".mp3"};
    /**
     * Longer extensions come before their shorter forms, such as .docx before .doc and .jpeg
     * before .jpg, so in ordered matching the longer one is tried first.
     */
    public static String[] KEYWORDS_LONG = {".rar", ".7z", ".docx", ".doc", ".xlsx", ".xls", ".pptx", ".ppt", ".txt",
            ".jpeg", ".jpg", ".png", ".gif", ".webp", ".avi", ".mkv", ".exe", ".ipa"};

    /** Keeps the file name of a header value such as [attachment; filename="a%20b.zip"] for the URL. */
    public static void recordHeader(String url, String header) {
        // A header without filename= leaves the cache untouched.
        int start = header.indexOf("filename=");
        if (start < 0) {
            return;
        }
        // Takes the text after filename=, which is 9 characters long, up to the next semicolon;
        // the example header gives "a%20b.zip" with its quotes.
        String name = header.substring(start + 9).split(";")[0];
        try {
            // URL-decoding turns %20 and + into spaces; if decoding fails, the still-encoded name
            // is kept.
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
        }
        // Quotes, slashes and ] are removed and the ends trimmed, so the example stores a b.zip; a
        // later header for the same URL overwrites the earlier name.
        urlCache.put(url, name.replaceAll("[\\]\"/]", "").trim());
    }
}
