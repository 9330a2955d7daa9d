/*
 * Carries out one image-menu choice for an image URL off the UI thread. It shares or copies the
 * URL, hands a data: URL to DownloadTask, or downloads the image into the public Downloads
 * directory. Work on the clipboard, toasts or activities is posted back with runOnUiThread; the
 * network copy and the ConfigHolder.open call run on this thread.
 */
package app.dialog;

import app.webview.R;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.URLUtil;

import app.util.ConfigHolder;
import app.webview.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The long-press image menu's choice, run on its own thread: 0 save, 1 share, 2 copy the image's URL. */
public final class HitTestTask implements Runnable {
    public final String extra;
    public final Activity activity;
    public final int which;
    public final int kind;

    public HitTestTask(String extra, Activity activity, int which, int kind) {
        this.extra = extra;
        this.activity = activity;
        this.which = which;
        this.kind = kind;
    }

    @Override
    public void run() {
        final Activity a = this.activity;
        final String url = this.extra;
        if (this.which == 1) {
            // Sharing sends the URL as plain text, not the image bytes.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, url);
            final Intent chooser = Intent.createChooser(send, a.getString(R.string.image_share));
            a.runOnUiThread(() -> a.startActivity(chooser));
        } else if (this.which == 2) {
            a.runOnUiThread(() -> {
                ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(a.getString(R.string.image_copy), url));
                AppUtils.showToast(a, url);
            });
        } else if (url.startsWith("data:")) {
            // Any which other than 1 or 2 saves the image. A data: URL carries its bytes inline,
            // so it goes to DownloadTask on the UI thread instead of through a network fetch.
            a.runOnUiThread(new DownloadTask(a, "", url, 0));
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                // The file name is guessed from the URL and the response's content type, and a
                // file of that name already there is overwritten.
                final File file = new File(dir, URLUtil.guessFileName(url, null, connection.getContentType()));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // copies up to 8 KiB.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                a.runOnUiThread(() -> AppUtils.showToast(a, String.format(a.getString(R.string.saved_to), file.getPath())));
                ConfigHolder.open(a, file);
            } catch (Exception e) {
                // Any failure, from connecting to writing, is shown to the user as the exception's
                // text.
                a.runOnUiThread(() -> AppUtils.showToast(a, e.toString()));
            }
        }
    }
}
