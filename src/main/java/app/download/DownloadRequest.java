/*
 * Describes one download and creates its DownloadManager and DownloadTask messenger, wiring the
 * messenger to its queue, manager and request. The id comes from the URL, the path and the
 * directory flag alone, so ResponseCache and DownloadUtils can compute the same id without this
 * object.
 */
package app.download;

import app.codec.PermissionCallback;

import java.util.concurrent.LinkedBlockingQueue;

/** One download: where from, where to, and its manager (state) and messenger (events to the main thread). */
public class DownloadRequest {
    public final String url;
    public final String path;
    public final boolean pathIsDirectory;
    public final String fileName;
    // Milliseconds between two progress events.
    public int progressInterval = 300;
    public final PermissionCallback callback;
    public final DownloadManager manager;
    public final DownloadTask messenger;

    public DownloadRequest(String url, String path, boolean pathIsDirectory, String fileName, PermissionCallback callback) {
        this.url = url;
        this.path = path;
        this.pathIsDirectory = pathIsDirectory;
        this.fileName = fileName;
        this.callback = callback;
        this.manager = new DownloadManager(this);
        this.messenger = new DownloadTask();
        messenger.queue = new LinkedBlockingQueue();
        messenger.manager = manager;
        messenger.request = this;
    }

    public int getId() {
        return idOf(url, path, pathIsDirectory);
    }

    public static int idOf(String url, String path, boolean pathIsDirectory) {
        // Equal triples always give the same id. For example, the same URL saved once into a
        // directory and once to a file path gives two different ids.
        return (url + "|" + path + "|" + pathIsDirectory).hashCode();
    }
}
