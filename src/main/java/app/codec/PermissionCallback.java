package app.codec;

import app.dialog.AppUtils;

import com.tencent.smtt.sdk.DownloadListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callback picked by kind: 18/19 permission results of the chrome clients, 20 the listener of one download
 * (target = the ClickHandler that started it), 21 the X5 download listener (target = ActivityHost),
 * 23 the shared background pool (AppUtils.getPermissionCallback()).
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

    /** The page's request is granted in any case; the system dialog answers the app's own request. */
    public void onResult(Boolean granted) {
    }

    public void execute(Runnable task) {
        synchronized (this) {
            if (pool == null) {
                pool = Executors.newCachedThreadPool();
            }
        }
        pool.execute(task);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AppUtils.getPermissionCallback().execute(new TaskRunner(this, 2, url));
    }
}
