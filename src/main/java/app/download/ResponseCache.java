/*
 * Runs downloads on the shared background pool, at most one per id, and reports them as TaskEvents
 * through TaskDispatcher.queue. The running map links each id to the stop flag its worker checks,
 * which lets pause stop a worker and launch tell whether one is active. A paused or failed fetch
 * leaves its .tmp file behind for the next launch to resume.
 */
package app.download;

import android.net.Uri;

import app.dialog.AppUtils;
import app.queue.CacheQueue;
import events.TaskEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The worker: fetches a URL over HTTP into "<file>.tmp" (resuming it with a Range header), then renames it. */
public class ResponseCache {
    public final Map<Integer, AtomicBoolean> running = new ConcurrentHashMap<>();

    public boolean launch(String url, String path, boolean pathIsDirectory, int progressInterval) {
        int id = DownloadRequest.idOf(url, path, pathIsDirectory);
        AtomicBoolean stop = new AtomicBoolean();
        // A second launch for an id that is already running returns false and starts nothing.
        if (running.putIfAbsent(id, stop) != null) {
            return false;
        }
        File file = pathIsDirectory ? new File(path, Uri.parse(url).getLastPathSegment()) : new File(path);
        AppUtils.backgroundPool().execute(() -> fetch(id, url, file, progressInterval, stop));
        return true;
    }

    /**
     * Tells the worker to stop and frees its id at once, so Start can launch again while the worker still waits
     * for a read; from here on it writes and reports nothing.
     */
    public void pause(int id) {
        AtomicBoolean stop = running.remove(id);
        if (stop != null) {
            synchronized (stop) {
                stop.set(true);
            }
        }
    }

    private void fetch(int id, String url, File file, int progressInterval, AtomicBoolean stop) {
        CacheQueue queue = TaskDispatcher.queue;
        File tmp = new File(file.getPath() + ".tmp");
        long soFar = 0L;
        long total = -1L;
        try {
            // Events go out in this order: 1 before connecting, 2 with the starting size and
            // total, 3 during the copy, then -3 on completion or -1 on error.
            queue.deliver(id, new TaskEvent(id, 1, 0L, 0L, null));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (tmp.exists()) {
                connection.setRequestProperty("Range", "bytes=" + tmp.length() + "-");
            }
            int code = connection.getResponseCode();
            // An existing .tmp asks only for the rest. A 206 resumes from the .tmp length; a 200
            // starts again from zero, and the stream below truncates the .tmp instead of
            // appending.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                soFar = tmp.length();
            } else if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " " + url);
            }
            long length = connection.getContentLengthLong();
            // For example, 1000 bytes already in .tmp and a 206 with length 4000 give a total of
            // 5000. A missing length leaves the total at -1.
            total = length < 0L ? -1L : soFar + length;
            queue.deliver(id, new TaskEvent(id, 2, soFar, total, null));
            boolean paused = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp, code == HttpURLConnection.HTTP_PARTIAL)) {
                byte[] buffer = new byte[8192];
                long last = 0L;
                for (int n; !paused && (n = in.read(buffer)) != -1; ) {
                    // The flag check and the write run under the same monitor as pause, so once
                    // pause returns no more bytes reach the file.
                    synchronized (stop) {
                        paused = stop.get();
                        if (!paused) {
                            out.write(buffer, 0, n);
                            soFar += n;
                            long now = System.currentTimeMillis();
                            // last starts at 0, so the first chunk always sends a progress event;
                            // after that, at most one is sent per progressInterval milliseconds.
                            if (now - last >= progressInterval) {
                                last = now;
                                queue.deliver(id, new TaskEvent(id, 3, soFar, total, null));
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            // A paused fetch keeps its .tmp for resuming. Otherwise the old target is deleted and
            // the .tmp renamed, and a failure in either step becomes an error event.
            if (!paused && (file.exists() && !file.delete() || !tmp.renameTo(file))) {
                throw new IOException("cannot move " + tmp + " to " + file);
            }
            // remove(id, stop) succeeds only while this worker's own flag is still registered. So
            // a paused worker reports nothing, and a worker whose id was relaunched never removes
            // the new flag.
            if (running.remove(id, stop)) {
                queue.deliver(id, new TaskEvent(id, -3, soFar, soFar, null));
            }
        } catch (Throwable error) {
            if (running.remove(id, stop)) {
                queue.deliver(id, new TaskEvent(id, -1, soFar, total, error));
            }
        }
    }
}
