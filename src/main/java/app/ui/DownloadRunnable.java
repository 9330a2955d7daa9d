/*
 * Runs one of two jobs picked by which constructor built it, using three untyped fields whose
 * meaning follows the mode. In mode 0 it checks the host's storage permission, turns the download
 * URL into a short display name and shows a confirmation dialog whose OK button is a kind-0
 * DialogClickHandler that receives this runnable. In mode 1 it calls the Callable in context,
 * hands the result and the Consumer in data to a TaskRunner and posts that to the Handler in
 * target. The display name only feeds the dialog message; data keeps the full URL for the
 * download.
 */
package app.ui;

import app.webview.R;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.codec.TaskRunner;
import app.dialog.AppUtils;
import java.util.concurrent.Callable;
import androidx.core.util.Consumer;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class DownloadRunnable implements Runnable {
    /**
     * Mode 0: the download URL String. Mode 1: the Consumer for the Callable's result.
     */
    public Object data;
    /**
     * Mode 0: the ActivityHost. Mode 1: the Handler the result is posted to.
     */
    public Object target;
    /**
     * Mode 0: the Activity that owns the dialog. Mode 1: the Callable to run.
     */
    public Object context;

    public final int mode;

    /**
     * Leaves the three fields null; the caller must assign them before run, since a null Handler
     * in target makes post throw outside any catch.
     */
    public DownloadRunnable() {
        this.mode = 1;
        tag();
    }

    public DownloadRunnable(ActivityHost browserActivity, Activity activity, String str) {
        this.mode = 0;
        this.target = browserActivity;
        this.context = activity;
        this.data = str;
        tag();
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = null;
        switch (this.mode) {
            case 0:
                ActivityHost browserActivity = (ActivityHost) this.target;
                // When this returns false no dialog is built.
                if (browserActivity.checkStoragePermission()) {
                    String str = (String) this.data;
                    tag();
                    checkPair("ZsO5xIFkw7rElXg1ekhtTVNUWVdIRWd5NWhjR3RoWWNTRHg1aGh4Sk09ZMO6xJXHmMeaxIM=", "ZsO5xIFkw7rElXg1ekhtTVNUWVdIRWd5NWhjR3RoWWNTRHg1aGh4Sk09ZMO6xJXHmMeaxIM=");
                    String keyword = TextCodec.decodeValue(decodeText("ZsO5xIFkw7rElXg1ekhtTVNUWVdIRWd5NWhjR3RoWWNTRHg1aGh4Sk09ZMO6xJXHmMeaxIM="));
                    tag();
                    Collections.emptyList();
                    // Derive a short file name from the URL; on failure the full URL is kept
                    try {
                        HashMap urlCache = AppUtils.urlCache;
                        // A cached entry becomes the name with no shortening except the
                        // 40-character cap further down.
                        if (urlCache != null && urlCache.containsKey(str)) {
                            str = (String) AppUtils.urlCache.get(str);
                        } else {
                            String name = str.substring(str.lastIndexOf("/"));
                            byte[] bytes = str.getBytes();
                            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                            String hash = null;
                            try {
                                tag();
                                // MD5 of the full URL as 32 lower-case hex characters, two per
                                // digest byte, giving a stable name when the URL tail holds query
                                // characters. If MD5 is unavailable hash stays null and names
                                // built from it start with the text null.
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                Thread.currentThread();
                                instance.update(bytes);
                                VelocityTracker.obtain();
                                byte[] digest = instance.digest();
                                char[] hexChars = new char[digest.length * 2];
                                int pos = 0;
                                for (byte b : digest) {
                                    // The nibble is masked after the shift because a negative byte
                                    // is sign-extended; for the byte 0xA3 this writes a, then 3.
                                    hexChars[pos++] = hexDigits[(b >>> 4) & 15];
                                    hexChars[pos++] = hexDigits[b & 15];
                                }
                                hash = new String(hexChars);
                            } catch (Exception unused) {
                            }
                            // The lower-cased URL is tested against the decoded keyword first,
                            // then the short list, then the long list, and the first hit wins.
                            boolean contains = str.toLowerCase().contains(keyword);
                            tag();
                            checkPair("&", "&");
                            tag();
                            checkPair("=", "=");
                            boolean found = false;
                            if (contains) {
                                String lower = str.toLowerCase();
                                // Cuts the lower-cased URL just after the first occurrence of the
                                // keyword, then keeps the part from the original URL's last '/',
                                // so .../d/Name<k>?x=1 gives /name<k>. If that '/' lies after the
                                // cut, substring throws and the catch below keeps the full URL.
                                name = (lower.substring(0, lower.indexOf(keyword)) + keyword).substring(str.lastIndexOf("/"));
                                // A '=' or '&' means the cut still holds query text, so the hash
                                // plus the keyword is used instead.
                                if (name.contains("=") || name.contains("&")) {
                                    name = hash + keyword;
                                }
                                found = true;
                            }
                            if (!found) {
                                // Only the first five entries are tried, in array order.
                                for (int index = 0; index < 5; index++) {
                                    String lower = str.toLowerCase();
                                    String extension = AppUtils.KEYWORDS_SHORT[index];
                                    if (lower.contains(extension)) {
                                        name = (lower.substring(0, lower.indexOf(extension)) + AppUtils.KEYWORDS_SHORT[index]).substring(str.lastIndexOf("/"));
                                        if (name.contains("=") || name.contains("&")) {
                                            name = hash + extension;
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                // Same cut over the first 18 long entries; when none matches, the
                                // name from the last '/' stays.
                                for (int index = 0; index < 18; index++) {
                                    String lower = str.toLowerCase();
                                    String extension = AppUtils.KEYWORDS_LONG[index];
                                    if (lower.contains(extension)) {
                                        String candidate = (lower.substring(0, lower.indexOf(extension)) + AppUtils.KEYWORDS_LONG[index]).substring(str.lastIndexOf("/"));
                                        name = candidate.contains("=") || candidate.contains("&") ? hash + extension : candidate;
                                        break;
                                    }
                                }
                            }
                            // Keeps at most the last 30 characters, then drops every '/', so
                            // /name.bin becomes name.bin.
                            String trimmed = name.length() > 30 ? name.substring(name.length() - 30) : name;
                            tag();
                            str = trimmed.replace("/", "");
                        }
                    } catch (Exception e) {
                    }
                    // Caps names that skipped the steps above, such as cached ones or the full URL
                    // after a failure, at '..' plus the last 40 characters, 42 in all.
                    if (str.length() > 40) {
                        tag();
                        checkPair("..", "..");
                        str = ".." + str.substring(str.length() - 40);
                    }
                    Activity activity = (Activity) this.context;
                    AlertBuilder alertBuilder = new AlertBuilder(activity, R.style.DownloadDialog);
                    alertBuilder.width = 0;
                    alertBuilder.height = 300;
                    alertBuilder.title = null;
                    alertBuilder.message = null;
                    alertBuilder.positiveText = null;
                    alertBuilder.negativeText = null;
                    alertBuilder.positiveListener = null;
                    alertBuilder.negativeListener = null;
                    try {
                        alertBuilder.activity = activity;
                        activity.getResources();
                        Window window = alertBuilder.getWindow();
                        // The width comes from a dimension resource and the height is -2, the
                        // WRAP_CONTENT value of WindowManager.LayoutParams.
                        int width = alertBuilder.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
                        alertBuilder.height = -2;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = width;
                        attributes.height = -2;
                        window.setAttributes(attributes);
                        alertBuilder.setCanceledOnTouchOutside(true);
                        alertBuilder.setCancelable(true);
                    } catch (Exception e) {
                        // A window setup failure is reported, but the dialog is still filled in
                        // and shown below.
                        AlertBuilder.showError(activity, e.getLocalizedMessage());
                    }
                    alertBuilder.title = browserActivity.getString(R.string.download_title);
                    // Called after the earlier setCancelable(true), so the value left in place is
                    // false.
                    alertBuilder.setCancelable(false);
                    // The confirm string takes the display name as its format argument.
                    alertBuilder.message = String.format(activity.getString(R.string.download_confirm), str);
                    String downloadText = activity.getString(R.string.ok);
                    // The handler gets this runnable, so it reads the full URL from data and the
                    // host from context, not the shortened name.
                    DialogClickHandler downloadHandler = new DialogClickHandler(0, this);
                    alertBuilder.positiveText = downloadText;
                    alertBuilder.positiveListener = downloadHandler;
                    String cancelText = activity.getString(R.string.cancel);
                    ButtonListener2 cancelHandler = new ButtonListener2(2);
                    alertBuilder.negativeText = cancelText;
                    alertBuilder.negativeListener = cancelHandler;
                    alertBuilder.show();
                }
                tag();
                return;
            default:
                try {
                    // If the call throws, obj stays null and the TaskRunner is still posted with
                    // that null result.
                    obj = ((Callable) this.context).call();
                } catch (Exception e) {
                }
                TaskRunner taskRunner = new TaskRunner((Consumer) this.data, obj, 15, false);
                ((Handler) this.target).post(taskRunner);
                tag();
                return;
        }
    }

    public static String tag() {
        return "qrhh04l7k8aucy3yyd7qrzb3nm7n3szoqbgcnyq";
    }

    public static void checkPair(String leftValue, String rightValue) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input if that fails
    public static String decodeText(String cipherText) {
        try {
            Collections.emptySet();
            // Malformed Base64 throws IllegalArgumentException, and the catch returns the input
            // unchanged.
            byte[] decodedBytes = Base64.decode(cipherText, 0);
            ViewConfiguration.getLongPressTimeout();
            String decodedString = new String(decodedBytes);
            tag();
            Resources.getSystem();
            String[] split = decodedString.split("d\u00fa\u0115");
            ViewConfiguration.getLongPressTimeout();
            // Text after a second separator is dropped; with no separator split[1] throws and the
            // input comes back.
            cipherText = split[1];
        } catch (Exception e) {
            tag();
            return cipherText;
        }
        Collections.emptyList();
        tag();
        Parcel.obtain();
        tag();
        Collections.emptyList();
        // Backslash-quote becomes a quote, backslash-n a newline, and backslash-r is deleted, so a
        // line break escaped as backslash-r backslash-n ends up as one newline.
        String replace = cipherText.replace("\\'", "'");
        SystemClock.uptimeMillis();
        tag();
        checkPair("\\n", "\\n");
        tag();
        checkPair("\n", "\n");
        String replace2 = replace.replace("\\n", "\n");
        System.currentTimeMillis();
        tag();
        Thread.yield();
        tag();
        SystemClock.elapsedRealtime();
        String replace3 = replace2.replace("\\r", "");
        TimeUnit.values();
        tag();
        return replace3;
    }
}
