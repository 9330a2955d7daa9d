/*
 * Holds the live state of one download: written by update from worker events and by pause, and
 * read by the UI. A single lock keeps status changes in order. Once a status below zero is
 * reached, every later update and pause is ignored.
 */
package app.download;

import app.core.DownloadUtils;
import events.TaskEvent;

/** State of one download (status, bytes, speed), updated from the worker's events. */
public class DownloadManager {
    public volatile int status;
    public final Object lock = new Object();
    public final DownloadRequest request;
    public volatile long downloadedBytes;
    public volatile long totalBytes;
    public final Speed speed = new Speed();
    private long lastBytes;
    private long lastTime;

    public static class Speed {
        public volatile int kilobytes;
    }

    public DownloadManager(DownloadRequest request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public TaskEvent createEvent(Throwable error) {
        return new TaskEvent(getId(), -1, downloadedBytes, totalBytes, error);
    }

    /** The transfer is over: no speed to show any more. */
    public void clearSpeed() {
        speed.kilobytes = 0;
    }

    public void update(TaskEvent event) {
        synchronized (lock) {
            if (DownloadUtils.isFinalStatus(status)) {
                return;
            }
            status = event.getStatus();
            long now = System.nanoTime() / 1000000L;
            // Computes speed in KB/s from the bytes and milliseconds since the last status 2 or 3
            // event. For example, 512000 more bytes over 500 ms give 512000*1000/1024/500 = 1000.
            // The now > lastTime test keeps the division from hitting zero.
            if (status == 3 && now > lastTime) {
                speed.kilobytes = (int) ((event.soFarBytes - lastBytes) * 1000L / 1024L / (now - lastTime));
            }
            if (status == 2 || status == 3) {
                lastBytes = event.soFarBytes;
                lastTime = now;
            }
            downloadedBytes = event.soFarBytes;
            // An unknown length (0 or less) keeps the last known total.
            if (event.totalBytes > 0) {
                totalBytes = event.totalBytes;
            }
        }
    }

    /** Stops the worker, if there is one, and reports the download paused at once. */
    public void pause() {
        synchronized (lock) {
            if (DownloadUtils.isFinalStatus(status)) {
                return;
            }
            // Setting -2 under the lock before stopping the worker makes update drop any late
            // worker event.
            status = -2;
        }
        ResponseHandler.cache.pause(getId());
        TaskDispatcher.queue.dispatchEvent(request, new TaskEvent(getId(), -2, downloadedBytes, totalBytes, null));
    }
}
