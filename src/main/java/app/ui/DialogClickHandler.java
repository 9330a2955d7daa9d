/*
 * Handles a dialog button press in one of three ways chosen by kind. Kind 0 takes a
 * DownloadRunnable, shows the host activity's download bar and starts the download of its URL by
 * clicking a freshly wired start button. Kind 1 takes a TaskRunner holding a Context and a File
 * and asks another app to open that file, using a content URI from FileProvider on API 24 and up
 * and a file URI below it. Any other kind takes a String and ends the process when it matches a
 * decoded value.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.codec.TaskRunner;
import app.util.ConfigHolder;
import app.toast.ToastRunnable;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Its type depends on kind: a DownloadRunnable for 0, a TaskRunner for 1, a String otherwise;
     * a mismatch throws ClassCastException in onClick.
     */
    public final Object payload;

    public final int kind;

    public DialogClickHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        tag();
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                // context, not target, is cast to ActivityHost here, so the Activity passed to
                // DownloadRunnable's three-argument constructor must itself be an ActivityHost.
                DownloadRunnable downloadRunnable = (DownloadRunnable) obj;
                String url = (String) downloadRunnable.data;
                ActivityHost host = (ActivityHost) downloadRunnable.context;
                host.downloadBar.setVisibility(View.VISIBLE);
                // The listener is set before performClick, so the click below runs it at once with
                // this URL and the OK press starts the download without a second tap.
                host.startButton.setOnClickListener(new ClickHandler(host, url, 0));
                host.startButton.performClick();
                host.closeButton.setOnClickListener(new NavButtonListener(host, 1));
                host.stopButton.setOnClickListener(new NavButtonListener(host, 2));
                dialogInterface.dismiss();
                tag();
                return;
            case 1:
                TaskRunner taskRunner = (TaskRunner) obj;
                // Dismissed first, so the dialog closes even when no app can open the file.
                dialogInterface.dismiss();
                try {
                    tag();
                    String action = TextCodec.decodeValue(decodeText("xavHmsSPw7xkxIt4NWhteElkaFljU0RZVzVrY205cFpDNXBiblJsYm5RdVlXTjBhVzl1TGxaSlJWZGhZY1NEdzdySG5NU0rDvGTEi2HHlMSP"));
                    Intent intent = new Intent(action);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Context context = (Context) taskRunner.payload;
                        String packageName = context.getPackageName();
                        tag();
                        Collections.emptyList();
                        // The authority must match a FileProvider declared for this package, or
                        // getUriForFile throws IllegalArgumentException, which the catch below
                        // does not handle.
                        Uri uri = FileProvider.getUriForFile(context, packageName + TextCodec.decodeValue(decodeText("7p+IZcSRw7xkxIs3cCtJWk1TSllXSEVneTVtYVd4bFVISnZkbWxrWlhKaFljU0R4NWJIbXNTTMO8ZMSLYseaxJE=")), (File) taskRunner.target);
                        // setFlags replaces all flags, so it must come before the read-URI grant.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets the receiving app read the content URI without a storage permission
                        // of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, ConfigHolder.mimeType((File) taskRunner.target));
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile((File) taskRunner.target), ConfigHolder.mimeType((File) taskRunner.target));
                    }
                    ((Context) taskRunner.payload).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Unlike the Context casts above, this needs the payload to be an Activity so
                    // the toast can be posted on its UI thread; the toast shows the exception's
                    // toString.
                    Activity activity = (Activity) taskRunner.payload;
                    String message = e.toString();
                    int mode = ConfigHolder.mode;
                    activity.runOnUiThread(new ToastRunnable(activity, message, Toast.LENGTH_SHORT));
                }
                tag();
                return;
            default:
                String text = (String) obj;
                tag();
                Parcel.obtain();
                if (text.equals(decodeText("x5RkxI3DvGTEi3RydWXDvGTEi8O5w7rEjQ=="))) {
                    Thread.currentThread();
                    System.exit(0);
                }
                tag();
                return;
        }
    }

    public static String tag() {
        return "l4rixhft8hdtdh20rq9bldu68xmwz6oktmveotbzjrt";
    }

    public static void checkPair(String leftValue, String rightValue) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input if that fails
    public static String decodeText(String cipherText) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, and the catch returns
            // the input unchanged.
            byte[] decodedBytes = Base64.decode(cipherText, 0);
            SystemClock.uptimeMillis();
            String decodedString = new String(decodedBytes);
            tag();
            String[] split = decodedString.split("\u00fcd\u010b");
            TimeUnit.values();
            // Only the piece after the first separator is kept; with no separator split has one
            // element, split[1] throws, and the input comes back unchanged.
            cipherText = split[1];
        } catch (Exception e) {
            tag();
            return cipherText;
        }
        SystemClock.uptimeMillis();
        tag();
        tag();
        checkPair("'", "'");
        cipherText = cipherText.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        checkPair("\\n", "\\n");
        tag();
        VelocityTracker.obtain();
        cipherText = cipherText.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        checkPair("\\r", "\\r");
        tag();
        checkPair("", "");
        // Backslash-r is deleted rather than turned into a carriage return, and this runs after
        // backslash-quote and backslash-n are unescaped.
        cipherText = cipherText.replace("\\r", "");
        Collections.emptyList();
        tag();
        return cipherText;
    }
}
