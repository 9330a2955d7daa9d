/*
 * Callers asking has always take the path for a request that is not parked, and remove leaves
 * nothing changed.
 */
package app.download;

/** Requests parked for a download service; no such service runs here, so it is always empty. */
public class TaskRegistry {
    public boolean has(DownloadRequest request) {
        return false;
    }

    public void remove(DownloadRequest request) {
    }
}
