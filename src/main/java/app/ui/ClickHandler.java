/*
 * Handles two kinds of click, and the type of payload depends on the kind. Kind 0 downloads the
 * payload URL into the public Downloads directory and flips the host's start and stop buttons.
 * Every other kind copies an EditText's text to the clipboard and shows it in a toast, so its
 * payload must be an EditText or the cast fails.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import app.browser.ActivityHost;
import app.codec.PermissionCallback;
import app.dialog.AppUtils;
import app.download.DownloadController;
import app.download.DownloadRequest;

import java.io.File;

/** Kind 0: the download bar's start button (payload = URL). Kind 1: copies an EditText's text (payload) to the clipboard. */
public final class ClickHandler implements View.OnClickListener {
    public final ActivityHost host;
    public final Object payload;
    public final int kind;

    public ClickHandler(ActivityHost host, Object payload, int kind) {
        this.host = host;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            String url = (String) payload;
            // Start is disabled before the request is made, so a second tap cannot queue the same
            // URL again while it runs.
            host.startButton.setEnabled(false);
            host.stopButton.setEnabled(true);
            // A name cached for this URL in AppUtils.urlCache wins. Otherwise the name is guessed
            // from the URL alone, with no Content-Disposition or MIME type to help.
            String name = AppUtils.urlCache.containsKey(url) ? AppUtils.urlCache.get(url) : URLUtil.guessFileName(url, null, null);
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            directory.mkdirs();
            host.statusText.setText(name);
            // The file goes to Downloads under the chosen name. The PermissionCallback of kind 20
            // carries this handler along with the request.
            DownloadController.start(new DownloadRequest(url, new File(directory, name).getPath(), false, name, new PermissionCallback(20, this)));
        } else {
            String text = ((EditText) payload).getText().toString();
            ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label, only the plain text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            AppUtils.showToast(host, text);
        }
    }
}
