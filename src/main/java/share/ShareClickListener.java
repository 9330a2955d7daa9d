/*
 * Click listener whose behaviour is chosen by the action code given at construction. Code 0
 * finishes the activity, 1 flips the activity's flashOn flag and calls toggleFlash, and any other
 * value opens a system chooser for a share intent. The share intent's action, MIME type and
 * chooser title come from encoded strings passed through decodeString and TextCodec.decodeValue.
 */
package share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.TextCodec;
import app.webview.camera.activity.CameraActivity;

import java.util.Calendar;
import java.util.concurrent.Executors;

public final class ShareClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 closes, 1 toggles flash, anything else shares.
     */
    public final int action;
    public final CameraActivity activity;

    public ShareClickListener(CameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        marker();
    }

    public static String marker() {
        return "plf7o4t09vgffo8xrvg16u9d";
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it
    public static String decodeString(String value) {
        String key;
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(value, 0);
            String decoded = new String(decodedBytes);
            marker();
            Executors.defaultThreadFactory();
            // If the separator is missing, index 1 throws ArrayIndexOutOfBoundsException, and the
            // catch returns the input unchanged.
            key = decoded.split("\uE7C8\u01DA\u0115")[1];
        } catch (Exception e) {
            marker();
            return value;
        }
        marker();
        ignoreArgs("\\'", "\\'");
        marker();
        ViewConfiguration.getPressedStateDuration();
        // Unescaping happens in a fixed order: quotes, then newlines, and finally removal of
        // escaped r sequences.
        key = key.replace("\\'", "'");
        Parcel.obtain();
        marker();
        ignoreArgs("\\n", "\\n");
        marker();
        Resources.getSystem();
        key = key.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        ignoreArgs("\\r", "\\r");
        marker();
        ignoreArgs("", "");
        key = key.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return key;
    }

    public static void ignoreArgs(String first, String second) {}

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                activity.finish(); marker(); break;
            }
            case 1: {
                // The flag is flipped before toggleFlash is called.
                activity.flashOn = !activity.flashOn; activity.toggleFlash(); marker(); break;
            }
            default: {
                marker();
                ignoreArgs("x5phxIHun4jHmsSVeGF2SGxNU1BZV0hFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNUhSVlJmUTA5T1ZFVk9WR0ZoeElQSGxNTzh4STg97p+Ix5rElceYZMSD",
                        "x5phxIHun4jHmsSVeGF2SGxNU1BZV0hFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNUhSVlJmUTA5T1ZFVk9WR0ZoeElQSGxNTzh4STg97p+Ix5rElceYZMSD");
                String defaultShare = TextCodec.decodeValue(
                    decodeString("x5phxIHun4jHmsSVeGF2SGxNU1BZV0hFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNUhSVlJmUTA5T1ZFVk9WR0ZoeElQSGxNTzh4STg97p+Ix5rElceYZMSD")
                );
                Intent share = new Intent(defaultShare);
                marker();
                Runtime.getRuntime();
                share.setType(
                        TextCodec.decodeValue(
                                decodeString("x5ZixIPun4jHmsSVN3ArSXg1ekVrV0ZoeElOcGJXRm5aUzhxWVdIRWcyUER1Y1NS7p+Ix5rElWTDusSF")
                        )
                );
                marker();
                SystemClock.uptimeMillis();
                // Wraps the share intent in a system chooser with a decoded title, so the user
                // picks the target app.
                Intent chooser = Intent.createChooser(
                        share,
                        TextCodec.decodeValue(
                                decodeString("x5RlxIXun4jHmsSVWmNPNnhKTmhZY1NENllDSjVvdXA1THFNNTd1MDU2Q0I1WnUrNTRtSFlXSEVnOE81eDV6RWt3PT3un4jHmsSVY2PEhw=="))
                );
                // Request code 100 comes back to the activity's onActivityResult when the chooser
                // returns.
                activity.startActivityForResult(chooser, 100);
                marker();
            }
        }
    }
}
