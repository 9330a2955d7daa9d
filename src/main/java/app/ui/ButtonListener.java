/*
 * Handles a dialog button click by running the branch picked by the action code given at
 * construction. Codes 0 to 3 start an activity, request the host's required permissions, choose an
 * upload source, or finish the host; any other code shows a non-cancelable dialog with one button.
 * The upload branch either creates a timestamp-named file, exposes it as a content Uri stored in
 * host.cameraUri and starts an activity for result 11, or opens a chooser for result 10000. Every
 * text used goes through decodeString and then TextCodec.decodeValue.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.dialog.AppUtils;
import app.permission.PermissionRequester;

import java.io.File;

//This class is a listener for the dialog buttons
public final class ButtonListener implements DialogInterface.OnClickListener {
    /**
     * Activity that every branch starts intents from, finishes, or stores the capture Uri on.
     */
    public final ActivityHost host;
    /**
     * Fixed per listener, so one instance always runs the same branch whichever button is pressed.
     */
    public final int action;

    public ButtonListener(ActivityHost host, int action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface di, int whichButton) {
        switch (this.action) {
            case 0: {
                di.dismiss();
                final String type =
                        TextCodec.decodeValue(
                                decodeString(""));
                Intent i = new Intent(type);

                host.startActivity(i);
                break;
            }
            case 1: {
                // User choice to request a permission
                di.dismiss();
                PermissionRequester.request(this.host, ActivityHost.REQUIRED_PERMISSIONS);
                break;
            }
            case 2: {
                // whichButton is read as the index of the chosen source: 0, 1 or 2.
                onUploadSourceChosen(whichButton);
                break;
            }
            case 3: {
                // User choice to exit app
                host.finish();
                break;
            }
            default: {
                // Show a non-cancelable dialog with a single button
                AlertDialog dlg = new AlertDialog.Builder(host).create();
                String aboutMessage = TextCodec.decodeValue(decodeString(""));
                dlg.setMessage(aboutMessage);
                String appName = TextCodec.decodeValue(decodeString(""));
                dlg.setTitle(appName);
                dlg.setCancelable(false);
                // The close button gets a ButtonListener2 built with code 9 instead of this class,
                // so pressing it does not re-enter this switch.
                ButtonListener2 dismissOnClickListener = new ButtonListener2(9);

                String closeText = TextCodec.decodeValue(decodeString(""));
                // BUTTON2 is the older name for the negative button slot.
                dlg.setButton(AlertDialog.BUTTON2, closeText, dismissOnClickListener);

                dlg.show();
                break;
            }
        }
    }

    private void onUploadSourceChosen(int whichButton) {
        if (whichButton == 0) {
            String captureAction = TextCodec.decodeValue(decodeString(""));
            // Create the file the started activity writes its result to
            File folder = this.host.getFilesDir();
            // Prefixing the current milliseconds gives each capture a fresh name, e.g. now = 1234
            // gives "1234" followed by the decoded suffix.
            long now = System.currentTimeMillis();
            String imagePath = now + TextCodec.decodeValue(decodeString(""));

            File file = new File(folder, imagePath);
            // A missing file needs its parent folders made first; an existing one is deleted so
            // stale data is not returned.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else if (file.exists()) {
                file.delete();
            }

            try {
                Intent capture = new Intent(captureAction);

                // The authority is the package name plus a decoded suffix; if no provider declares
                // it, getUriForFile throws and the catch below handles it.
                String packageName = this.host.getPackageName();

                //Create a content Uri for the file
                this.host.cameraUri = FileProvider.getUriForFile(this.host,
                        packageName + TextCodec.decodeValue(decodeString("")),
                        file);

                String extraName = TextCodec.decodeValue(decodeString(""));
                capture.putExtra(extraName, this.host.cameraUri);

                // Request code 11 tells this result apart from the 10000 used by both chooser
                // branches.
                this.host.startActivityForResult(capture, 11);
            } catch (Exception e) {
                // A failure in any step shows its message and cancels the host's pending file
                // callbacks.
                AppUtils.showToast(this.host, e.getMessage());
                this.host.cancelFileCallbacks();
            }
        } else {
            String label = TextCodec.decodeValue(decodeString(""));
            // Index values other than 0, 1 and 2 start nothing.
            if (whichButton == 1) {
                String actionType = TextCodec.decodeValue(decodeString(""));
                Intent intent = new Intent(actionType);
                intent.addCategory(TextCodec.decodeValue(decodeString("")));
                String type = TextCodec.decodeValue(decodeString(""));
                intent.setType(type);
                this.host.startActivityForResult(Intent.createChooser(intent, label), 10000);
            } else if (whichButton == 2) {
                String actionType = TextCodec.decodeValue(decodeString(""));
                Intent intent = new Intent(actionType);
                intent.setType("*/*");
                this.host.startActivityForResult(Intent.createChooser(intent, label), 10000);
            }
        }
    }

    public static String blank() { return ""; }
    public static void noop(String original, String replacement) {}

    // Decodes an encoded string literal; returns the input unchanged if it cannot be decoded
    public static String decodeString(String text) {
        String outputString;
        try {
            // Invalid Base64 throws, so the catch returns the input as is.
            byte[] actual = Base64.decode(text, Base64.DEFAULT);
            String decoded = new String(actual);
            // Splitting on "" yields single characters, so index 1 takes the second; shorter text
            // throws and also falls back to the input.
            outputString = decoded.split("")[1];
        } catch (Exception exception) {
            return text;
        }
        return outputString.replace("\\'", "'").replace("", "\n").replace("", "");
    }
}
