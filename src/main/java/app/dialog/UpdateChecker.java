/*
 * Checks a remote XML document for a newer app version and, if one is listed, shows a modal update
 * dialog on the thread that calls run(). Unless forced, it first compares a stored preference
 * value with today's formatted date and stops early when they match. Otherwise it downloads the
 * document into memory, parses it with DOM, and reads four elements: latest version, force flag,
 * title and download URL. When the latest version differs from the installed versionCode, the
 * dialog's OK button passes the download URL to ClickHandler and Cancel passes the force flag text
 * to DialogClickHandler. Preference, tag and message texts come from TextCodec.decodeValue applied
 * to decodeString.
 */
package app.dialog;

import app.webview.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser.TextCodec;
import app.browser.ActivityHost;
import app.webview.ClickHandler;
import app.ui.DialogClickHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * run() does blocking network I/O and then runs its own Looper, so on the main thread it would
 * stall the UI, and Android rejects network access there with NetworkOnMainThreadException.
 */
public final class UpdateChecker implements Runnable
{
    /**
     * When true, run() skips the once-per-day preference check and always downloads.
     */
    public final boolean forced;

    /**
     * Used as the Context for preferences, package info, string resources and the dialog.
     */
    public final ActivityHost context;

    /**
     * Address of the XML document that run() downloads.
     */
    public final String url;

    public UpdateChecker(final boolean forced, final ActivityHost context, final String url)
    {
        this.forced = forced;
        this.context = context;
        this.url = url;
        filler();
    }

    public static String filler()
    {
        return "";
    }

    /**
     * Decodes a Base64 payload, takes its second part and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(final String encoded)
    {
        String payload;
        try
        {
            TimeUnit.values();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input.
            final byte[] bytes = Base64.decode(encoded, 0x0);
            SystemClock.uptimeMillis();
            final String decoded = new String(bytes);
            filler();
            Looper.getMainLooper();
            final String[] parts = decoded.split("");
            SystemClock.elapsedRealtime();
            // Throws ArrayIndexOutOfBoundsException when the split gives fewer than two parts,
            // which also leads to the fallback.
            payload = parts[0x1];
        }
        catch (final Exception e)
        {
            filler();
            return encoded;
        }
        filler();
        ignore("\\'", "\\'");
        filler();
        Thread.yield();
        // Turns escaped single quotes back into plain quotes.
        final String unescapedQuotes = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        filler();
        SystemClock.uptimeMillis();
        filler();
        SystemClock.uptimeMillis();
        final String withNewlines = unescapedQuotes.replace("", "\n");
        filler();
        ignore("", "");
        filler();
        Calendar.getInstance();
        final String cleaned = withNewlines.replace("", "");
        Resources.getSystem();
        filler();
        return cleaned;
    }

    public static void ignore(final String first, final String second)
    {
    }

    @Override
    public final void run()
    {
        final Context context = this.context;
        final boolean forced = this.forced;
        filler();
        ViewConfiguration.getPressedStateDuration();
        if (!forced)
        {
            filler();
            ignore("", "");
            final SharedPreferences prefs = context.getSharedPreferences(TextCodec.decodeValue(decodeString("")), 0x0);
            filler();
            ignore("", "");

            // The stored value is compared with today's date in the default locale's format; a
            // missing key yields "", which never equals a formatted date, so the first run always
            // goes on to download.
            if (prefs.getString(TextCodec.decodeValue(decodeString("")), "").equals(DateFormat.getDateInstance().format(new Date())))
            {
                filler();
                return;
            }
        }

        final String url = this.url;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String result = "";
        // The labeled block lets a download failure jump past the text handling, leaving result as
        // "".
        download:
        {
            try
            {
                final URL urlConnection = new URL(url);

                final HttpURLConnection conn = (HttpURLConnection) urlConnection.openConnection();

                final InputStream in = conn.getInputStream();

                final byte[] buffer = new byte[0x400];
                int current;

                while ((current = in.read(buffer)) != -1)
                    baos.write(buffer, 0x0, current);

                in.close();
                conn.disconnect();
            }
            catch (final Exception ignored)
            {
                // Any connection or read error lands here; result stays empty and the parse step
                // below runs only if the text contains the version tag.
                break download;
            }

            // Decodes the bytes with the platform default charset.
            result = baos.toString();
            filler();
            Collections.emptyList();

            // Drops exactly one leading character when the body starts with the decoded prefix,
            // whatever that prefix's length.
            if (result.startsWith(TextCodec.decodeValue(decodeString(""))))
                result = result.substring(0x1);
        }

        filler();
        ignore("", "");
        final String versionTag = TextCodec.decodeValue(decodeString(""));

        if (result.contains(versionTag))
        {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                // Rejecting DOCTYPE declarations stops entity expansion and external entity
                // fetching in the downloaded XML.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (final ParserConfigurationException ignored)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder builder = null;
            try
            {
                builder = factory.newDocumentBuilder();

                final InputSource is = new InputSource();

                is.setCharacterStream(new StringReader(result));

                final Document doc = builder.parse(is);

                // item(0) is null when the element is absent, so getTextContent throws and the
                // outer catch ends the check without a dialog; the same holds for the three
                // lookups below.
                final String latestVersion = doc.getElementsByTagName(versionTag).item(0x0).getTextContent().trim();
                filler();
                Thread.currentThread();

                final String forceUpdate = doc.getElementsByTagName(TextCodec.decodeValue(decodeString(""))).item(0x0).getTextContent().toLowerCase().trim();
                filler();
                ignore("", "");

                final String title = doc.getElementsByTagName(TextCodec.decodeValue(decodeString(""))).item(0x0).getTextContent().trim();
                filler();
                ignore("", "");

                final String downloadUrl = doc.getElementsByTagName(TextCodec.decodeValue(decodeString(""))).item(0x0).getTextContent().trim();

                long installedVersion = 0x0L;
                try
                {
                    // If the lookup fails, installedVersion stays 0, so any listed version other
                    // than "0" counts as different.
                    installedVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0x0).versionCode;
                }
                catch (final Exception ignored)
                {
                }

                // Plain string equality, not ordering: with installed version 12, a listed "13" or
                // "11" both show the dialog; only "12" skips it.
                if (!("" + installedVersion).equals(latestVersion))
                {
                    // Gives this worker thread a Looper so the dialog can be built and its events
                    // handled here; a thread that already has one throws, and the outer catch
                    // prints it.
                    Looper.prepare();
                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

                    final AlertDialog dialog = builder1.create();
                    filler();
                    Thread.currentThread();

                    dialog.setTitle(TextCodec.decodeValue(decodeString("")));
                    filler();
                    ignore("", "");

                    // The message is a decoded prefix followed by the title read from the
                    // document.
                    dialog.setMessage(TextCodec.decodeValue(decodeString("")) + title);

                    // The handler receives this checker, the download URL and selector 1.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new ClickHandler(this, downloadUrl, 0x1));

                    // Receives the lowercased, trimmed force-flag text from the document.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogClickHandler(0x2, forceUpdate));

                    // Back presses and outside touches cannot dismiss the dialog, and key events
                    // go to DialogKeyListener.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogKeyListener(0x0));
                    dialog.show();

                    // Blocks this thread and handles dialog events until the Looper is quit, so
                    // run() does not return before then.
                    Looper.loop();
                }
            } catch (final Exception ex)
            {
                // Parse, lookup and dialog errors are only printed, and no dialog is shown.
                ex.printStackTrace();
            }
        }
        filler();
    }
}
