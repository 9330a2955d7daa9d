/*
 * One callback object whose behaviour depends on kind, which is fixed at construction together
 * with its target. For kinds 18 and 19, onResult answers the page's permission request. As a
 * download listener, it hands each download URL to a TaskRunner on the shared background pool.
 * execute runs tasks on a pool that the instance creates for itself on first use.
 */
package app.codec;

import android.webkit.PermissionRequest;

import app.dialog.AppUtils;

import com.tencent.smtt.sdk.DownloadListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callback picked by kind: 18/19 permission results for a page's request (target = its system or X5
 * PermissionRequest), 20 the listener of one download (target = the ClickHandler that started it),
 * 21 the X5 download listener (target = ActivityHost),
 * 23 the shared background pool (AppUtils.backgroundPool()).
 */
public final class PermissionCallback implements DownloadListener {
    public final int kind;
    public final Object target;
    private ExecutorService pool;

    public PermissionCallback(int kind) {
        this(kind, null);
    }

    public PermissionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The page's request is granted only when the app holds the permission it needs, else denied. */
    public void onResult(Boolean granted) {
        // Both kinds grant every resource the page asked for, or none; a kind other than 18 or 19
        // makes this call do nothing.
        if (kind == 18) {
            PermissionRequest request = (PermissionRequest) target;
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        } else if (kind == 19) {
            com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) target;
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    public void execute(Runnable task) {
        // The lock makes concurrent first calls create a single pool, which is then kept for the
        // object's lifetime.
        synchronized (this) {
            if (pool == null) {
                pool = Executors.newCachedThreadPool();
            }
        }
        pool.execute(task);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is passed on; the user agent, disposition, MIME type and length are
        // dropped.
        AppUtils.backgroundPool().execute(new TaskRunner(this, 2, url));
    }
}
