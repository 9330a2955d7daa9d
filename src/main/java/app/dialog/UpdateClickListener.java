/*
 * Handles a dialog button press by passing its stored host, download URL and label to
 * AppUtils.showCopyDialog. It also carries a decoder that Base64-decodes a string, keeps the text
 * after a fixed three-character separator, and undoes escaped quotes, newlines and carriage
 * returns, returning the input unchanged when decoding fails.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import app.browser.ActivityHost;

import java.util.Collections;

public final class UpdateClickListener implements DialogInterface.OnClickListener
{
    public final ActivityHost context;
    public final String downloadUrl;
    public final String label;

    /**
     * These values are set once and used unchanged on every click.
     */
    public UpdateClickListener(final ActivityHost context, final String downloadUrl, final String label)
    {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.label = label;
        filler();
    }

    public static void ignore(final String first, final String second)
    {
    }

    /**
     * Decodes a Base64 payload, takes the part after the separator and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(final String encoded)
    {
        String payload;
        try
        {
            final String decoded = new String(Base64.decode(encoded, 0x0));
            filler();
            Looper.getMainLooper();
            // parts[1] is the text between the first and second separator; with no separator the
            // index throws and the input comes back as is.
            final String[] parts = decoded.split("\u01dc\u00fc\u0101");
            Thread.yield();
            payload = parts[0x1];
        }
        catch (final Exception e)
        {
            filler();
            return encoded;
        }
        Collections.emptySet();
        filler();
        System.currentTimeMillis();
        filler();
        SystemClock.uptimeMillis();
        final String unescapedQuotes = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        filler();
        ignore("\\n", "\\n");
        filler();
        ignore("\n", "\n");
        // Literal backslash-n pairs become real newlines.
        final String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        Resources.getSystem();
        filler();
        SystemClock.elapsedRealtime();
        filler();
        ignore("", "");
        // Literal backslash-r pairs are deleted rather than converted.
        final String cleaned = unescapedNewlines.replace("\\r", "");
        filler();
        return cleaned;
    }

    public static String filler()
    {
        return "lmjbnblhv9g8volldpl6kwta0lceqv6hl2pvxyqul0";
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The button index is ignored, so every button wired to this listener opens the same copy
        // dialog.
        AppUtils.showCopyDialog(this.context, this.downloadUrl, this.label);
        filler();
    }
}
