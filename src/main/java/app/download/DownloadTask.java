/*
 * Turns the status events of one download request into UI updates. schedule either runs the
 * final-status cleanup (when the request has no callback) or queues the event and hands the task
 * to TaskScheduler, which posts it to a handler as message 1 or enqueues it while other tasks run.
 * processNext takes one queued event, clears the request on a final status, and then acts on the
 * status code. Status 4 re-schedules a wrapped event, -3 opens the saved file and shows a toast,
 * and 3 writes a progress line into a TextView. Once the request field is null, later events are
 * dropped and processNext throws.
 */
package app.download;

import app.webview.R;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.codec.PermissionCallback;
import app.dialog.AppUtils;
import app.ui.ClickHandler;
import app.worker.BackgroundTask;
import app.core.DownloadUtils;
import app.util.ConfigHolder;
import events.TaskEvent;
import events.WrappedTaskEvent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadTask {
    /**
     * Events waiting to be handled: schedule adds them with offer, and each processNext call
     * removes one with poll.
     */
    public LinkedBlockingQueue queue;
    public DownloadManager manager;
    /**
     * Set to null by clearOnStatus after a final status; from then on schedule ignores events and
     * processNext throws.
     */
    public DownloadRequest request;

    public static String filler() {
        return "nkek7586e8fyo9pkuiopo06jp87";
    }

    public static void discard(String first, String second) {}

    @Override
    public final String toString() {
        // The result is the request id, or -1 with no request, then a colon and Object's default
        // string, e.g. "-1:app.download.DownloadTask@1b6d3586".
        DownloadRequest downloadRequest = this.request;
        int downloadId = downloadRequest == null ? -1 : downloadRequest.getId();
        String baseString = super.toString();
        int mode = DownloadUtils.mode;
        Locale locale = Locale.ENGLISH;
        filler();
        discard(":", ":");
        String result = downloadId + ":" + baseString;
        filler();
        return result;
    }

    public final void schedule(TaskEvent event) {
        DownloadRequest downloadRequest = this.request;
        // With no request left, the event is dropped without being queued.
        if (downloadRequest == null) {
            filler();
            return;
        }
        // With no callback there is nobody to deliver the event to, so it is not queued; only the
        // final-status cleanup runs.
        if (downloadRequest.callback == null) {
            this.clearOnStatus(event.getStatus());
        }
        else {
            // The event is queued before the task is dispatched, so it is already there when the
            // task is processed.
            this.queue.offer(event);
            ThreadPoolExecutor executor = TaskScheduler.executor;
            TaskScheduler scheduler = SchedulerHolder.instance;
            // When interceptCompletion returns true, the task is neither posted nor enqueued here.
            if (!TaskScheduler.interceptCompletion(this)) {
                int activeCount = TaskScheduler.runningCount;
                // With nothing running but tasks pending, every pending task is posted to the
                // handler as message 1 and the pending queue is emptied, so those tasks go ahead
                // of this one.
                if (activeCount <= 0 && !scheduler.pending.isEmpty()) {
                    Object lock = scheduler.lock;
                    synchronized (lock) {
                        // Checked again under the lock because another thread may change pending
                        // between the unlocked check and taking the lock.
                        if (!scheduler.pending.isEmpty()) {
                            for (DownloadTask head : (LinkedBlockingQueue<DownloadTask>) scheduler.pending) {
                                Handler root = scheduler.handler;
                                root.sendMessage(root.obtainMessage(1, head));
                            }
                        }
                        scheduler.pending.clear();
                    }
                }

                // The running count is read again after the flush: if tasks are running this one
                // waits in the scheduler, otherwise it is posted straight away.
                if (TaskScheduler.runningCount > 0) {
                    scheduler.enqueue(this);
                }
                else {
                    Handler root1 = scheduler.handler;
                    root1.sendMessage(root1.obtainMessage(1, this));
                }
            }
        }
        filler();
    }

    /**
     * Only final statuses end the task. If events are still queued, the task, the head event's id,
     * the queue size and the head's status are logged first.
     */
    public final void clearOnStatus(int status) {
        if (DownloadUtils.isFinalStatus(status)) {
            if (!this.queue.isEmpty()) {
                TaskEvent peekEvent = (TaskEvent)this.queue.peek();
                Object[] args = new Object[]{this, peekEvent.id, this.queue.size(), peekEvent.getStatus()};
                filler();
                Collections.emptySet();
                DownloadUtils.log(this, TextCodec.decodeValue(decodeField("w7nFq8SRx5RjxIl4NXJIbXNTSFlXSEVnM1JvWlNCdFpYTnpaVzVuWlhKYkpYTmRLSGRwZEdnZ2FXUmJKV1JkS1NCb1lYTWdZV3h5WldGa2VTQmhZMk52YlhCc2FYTm9aV1FnWVd4c0lHaHBjeUJxYjJJc0lHSjFkQ0IwYUdWeVpTQnpkR2xzYkNCaGNtVWdjMjl0WlNCdFpYTnpZV2RsY3lCcGJpQndZWEpqWld3Z2NYVmxkV1ZiSldSZElIRjFaWFZsTFhSdmNDMXpkR0YwZFhOYkpXUmRZV0hFZzJMSGxzU0jHlGPEie6fiGbEkw==")), args);
            }
            // After this, schedule drops new events and processNext throws for this task.
            this.request = null;
        }
        filler();
    }

    public final void processNext() {
        // Callers must ensure an event is queued: on an empty queue poll returns null and the
        // getStatus call fails.
        TaskEvent taskEvent = (TaskEvent)this.queue.poll();
        byte status = taskEvent.getStatus();
        DownloadRequest downloadRequest = this.request;
        // An event with no request to deliver it to is an error. The message is built from the
        // status and the remaining queue size, e.g. status 3 with 2 still queued puts 3, then 2,
        // then a closing bracket into the text.
        if (downloadRequest == null) {
            int queueSize = this.queue.size();
            int mode = DownloadUtils.mode;
            Locale locale = Locale.ENGLISH;
            filler();
            discard("x5run4jEjceUY8SJdzd6SG1zU0RZV0hFZzJOaGJsd25kQ0JvWVc1a2IzWmxjaUIwYUdVZ2JXVnpjMkZuWlN3Z2JtOGdiV0Z6ZEdWeUlIUnZJSEpsWTJWcGRtVWdkR2hwY3lCdFpYTnpZV2RsS0hOMFlYUjFjMXRoWWNTRHhhdkhtc1NEx5RjxInFq8O8xI8=", "x5run4jEjceUY8SJdzd6SG1zU0RZV0hFZzJOaGJsd25kQ0JvWVc1a2IzWmxjaUIwYUdVZ2JXVnpjMkZuWlN3Z2JtOGdiV0Z6ZEdWeUlIUnZJSEpsWTJWcGRtVWdkR2hwY3lCdFpYTnpZV2RsS0hOMFlYUjFjMXRoWWNTRHhhdkhtc1NEx5RjxInFq8O8xI8=");
            String prefix = TextCodec.decodeValue(decodeField("x5run4jEjceUY8SJdzd6SG1zU0RZV0hFZzJOaGJsd25kQ0JvWVc1a2IzWmxjaUIwYUdVZ2JXVnpjMkZuWlN3Z2JtOGdiV0Z6ZEdWeUlIUnZJSEpsWTJWcGRtVWdkR2hwY3lCdFpYTnpZV2RsS0hOMFlYUjFjMXRoWWNTRHhhdkhtc1NEx5RjxInFq8O8xI8="));
            StringBuilder sb = new StringBuilder(prefix).append(status);
            filler();
            SystemClock.elapsedRealtime();
            sb.append(TextCodec.decodeValue(decodeField("w7xmxI/HlGPEiXg1cGt4SVZoWWNTRFhTa2djMmw2WlZ0aFljU0R4NVR1bjRqRWhRPT3HlGPEiWLDucSR")));
            sb.append(queueSize);
            filler();
            discard("]", "]");
            String string = sb.append(("]")).toString();
            throw new IllegalArgumentException(string);
        }
        else {
            // downloadRequest is kept in a local variable, so the branches below still see it
            // after clearOnStatus may have nulled the field.
            PermissionCallback permissionCallback1 = downloadRequest.callback;
            this.clearOnStatus(status);
            if (permissionCallback1 != null) {
                // Status 4 carries another event inside a WrappedTaskEvent. The speed is reset and
                // the inner event is scheduled. Any throwable, such as a failed cast, is turned
                // into an event by the request's manager and scheduled instead.
                if (status == 4) {
                    try {
                        TaskEvent innerEvent = ((WrappedTaskEvent)taskEvent).event;
                        this.manager.clearSpeed();
                        this.schedule(innerEvent);
                    }
                    catch (Throwable throwable) {
                        TaskEvent taskEvent1 = downloadRequest.manager.createEvent(throwable);
                        this.manager.clearSpeed();
                        this.schedule(taskEvent1);
                    }
                }
                else {
                    // The callback's target supplies the host activity used for all UI work below.
                    ClickHandler fileDownloadManager = (ClickHandler)permissionCallback1.target;
                    // Status -3: a BackgroundTask of kind 7 runs on the UI thread, the downloaded
                    // file is opened, and a toast shows where it was saved.
                    if (status == -3) {
                        fileDownloadManager.host.runOnUiThread(new BackgroundTask(7, permissionCallback1));
                        ActivityHost host = fileDownloadManager.host;
                        ActivityHost activity = host.activity;
                        String path = downloadRequest.path;
                        boolean pathIsDirectory = downloadRequest.pathIsDirectory;
                        String fileName = downloadRequest.fileName;
                        int mode = DownloadUtils.mode;
                        String shownPath = null;
                        // A directory path needs the file name appended to point at the file
                        if (path != null) {
                            if (pathIsDirectory) {
                                if (fileName != null) {
                                    path = DownloadUtils.joinPath(path, fileName);
                                }
                                else {
                                    path = null;
                                }
                            }
                        }
                        else {
                            path = null;
                        }
                        // A directory path without a file name resolves to null, so no file is
                        // opened.
                        if (path != null) {
                            ConfigHolder.open(activity, new File(path));
                        }
                        String message = host.getString(R.string.saved_to);
                        // The toast path is worked out again from the request fields. When it ends
                        // up null, String.format prints "null" in its place.
                        String path1 = downloadRequest.path;
                        boolean pathIsDirectory1 = downloadRequest.pathIsDirectory;
                        String fileName1 = downloadRequest.fileName;
                        if (path1 != null) {
                            if (pathIsDirectory1) {
                                if (fileName1 != null) {
                                    shownPath = DownloadUtils.joinPath(path1, fileName1);
                                }
                            }
                            else {
                                shownPath = path1;
                            }
                        }
                        AppUtils.showToast(host, String.format(message, shownPath));
                    }
                    else if (status == -2) {
                        // Statuses -2, -1, 1, 2 and 5 only call getters and discard the results;
                        // they make no UI change.
                        taskEvent.getSoFarBytes();
                        taskEvent.getTotalBytes();
                    }
                    else if (status == -1) {
                        taskEvent.getError();
                    }
                    else if (status == 1) {
                        taskEvent.getSoFarBytes();
                        taskEvent.getTotalBytes();
                    }
                    else if (status == 2) {
                        taskEvent.getEtag();
                        taskEvent.isResumed();
                        long bytesDownloaded = downloadRequest.manager.downloadedBytes;
                        taskEvent.getTotalBytes();
                    }
                    else if (status == 3) {
                        int downloadProgress = taskEvent.getSoFarBytes();
                        DownloadManager downloadManager = downloadRequest.manager;
                        // The total is clamped so the narrowing cast cannot wrap. For example,
                        // 3,000,000,000 bytes becomes 2,147,483,647 instead of a negative number.
                        int totalBytes = downloadManager.totalBytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)downloadManager.totalBytes;
                        String formattedCurrent = AppUtils.formatFileSize(downloadProgress);
                        filler();
                        TimeUnit.values();
                        String formattedTotal = formattedCurrent + "/" + AppUtils.formatFileSize(totalBytes);
                        String percentStr;
                        // A total of zero or less means the size is unknown, so the division is
                        // skipped and a fixed decoded text is shown instead.
                        if (totalBytes > 0) {
                            filler();
                            discard("w7pixInHlGPEiXc3ckR1c1NUWVdIRWd5TXVNREJoWWNTRHhhdkZxOFNUx5RjxIlhw7nEiw==", "w7pixInHlGPEiXc3ckR1c1NUWVdIRWd5TXVNREJoWWNTRHhhdkZxOFNUx5RjxIlhw7nEiw==");
                            String pattern = TextCodec.decodeValue(decodeField("w7pixInHlGPEiXc3ckR1c1NUWVdIRWd5TXVNREJoWWNTRHhhdkZxOFNUx5RjxIlhw7nEiw=="));
                            // Multiplying by 100L makes the arithmetic long, so it cannot overflow
                            // int. Division truncates: 512 of 2048 bytes gives 25, and 1 of 3
                            // gives 33.
                            String percent = new DecimalFormat(pattern).format(downloadProgress * 100L / totalBytes);
                            filler();
                            VelocityTracker.obtain();
                            percentStr = percent + "%";
                        }
                        else {
                            filler();
                            discard("YseYxIvHlGPEiXhhdnVuNGpFbFdGaHhJTXdMakF3SldGaHhJTmp3N25FZ1E9PceUY8SJx5xlxI0=", "YseYxIvHlGPEiXhhdnVuNGpFbFdGaHhJTXdMakF3SldGaHhJTmp3N25FZ1E9PceUY8SJx5xlxI0=");
                            percentStr = TextCodec.decodeValue(decodeField("YseYxIvHlGPEiXhhdnVuNGpFbFdGaHhJTXdMakF3SldGaHhJTmp3N25FZ1E9PceUY8SJx5xlxI0="));
                        }
                        TextView statusTextView = fileDownloadManager.host.statusText;
                        String fileName = downloadRequest.fileName;
                        filler();
                        discard("\n", "\n");
                        // The first line is the file name. The second is the formatted progress:
                        // current and total sizes, the percent, and the speed, turned from
                        // kilobytes into bytes by multiplying by 1024 before formatting.
                        String progressText = fileName + "\n" + String.format(fileDownloadManager.host.getString(R.string.download_progress), formattedTotal, percentStr, AppUtils.formatFileSize(downloadManager.speed.kilobytes * 1024L));
                        statusTextView.setText(progressText);
                    }
                    else if (status == 5) {
                        taskEvent.getError();
                        taskEvent.getRetryCount();
                        taskEvent.getSoFarBytes();
                    }
                }
            }
            filler();
        }
    }

    // Decodes a Base64 literal and unescapes it; returns the input unchanged when it cannot be decoded
    public static String decodeField(String encoded) {
        String result;
        try {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String decodedStr = new String(decoded);
            filler();
            Collections.emptySet();
            // The decoded text is split on a three-character marker and the second piece is kept.
            // If there are fewer than two pieces, the index throws and the catch returns the
            // input.
            String[] parts = decodedStr.split("ǔc\u0109");
            ViewConfiguration.getPressedStateDuration();
            result = parts[1];
        }
        catch (Exception e) {
            filler();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        filler();
        filler();
        Collections.emptySet();
        // Escapes are undone in this order: \' becomes ', \n becomes a newline, and literal \r
        // sequences are removed.
        result = result.replace("\\'", "'");
        Parcel.obtain();
        filler();
        SystemClock.elapsedRealtime();
        filler();
        discard("\n", "\n");
        result = result.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        filler();
        discard("\\r", "\\r");
        filler();
        Runtime.getRuntime();
        result = result.replace("\\r", "");
        filler();
        return result;
    }
}
