/*
 * Entry points the UI calls to start one download or to pause every queued one.
 */
package app.download;

import app.dialog.AppUtils;
import app.worker.BackgroundTask;

/** Starts a download on the background pool; stops all running ones. */
public final class DownloadController {
    public static void start(DownloadRequest request) {
        request.manager.status = 10;
        AppUtils.backgroundPool().execute(new BackgroundTask(16, request.manager));
    }

    public static void stop() {
        Object[] running;
        synchronized (TaskDispatcher.queue.items) {
            // Copying under the lock and pausing afterwards means each pause, which dispatches
            // through the same queue, runs without that lock held.
            running = TaskDispatcher.queue.items.toArray();
        }
        for (Object request : running) {
            ((DownloadRequest) request).manager.pause();
        }
    }
}
