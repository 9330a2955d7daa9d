/*
 * An immutable snapshot of one download report, read by CacheQueue and by the request's manager
 * and messenger. ETag and retry count have fixed answers, and the other getters are computed from
 * the stored fields.
 */
package events;

/** One report from a download: its id, status (1 pending, 2 connected, 3 progress, -1 error, -2 paused, -3 done), bytes. */
public class TaskEvent {
    public final int id;
    public final byte status;
    public final long soFarBytes;
    public final long totalBytes;
    public final Throwable error;

    public TaskEvent(int id, int status, long soFarBytes, long totalBytes, Throwable error) {
        this.id = id;
        // Stored as a byte. All the listed codes fit, but a value outside -128..127 would wrap.
        this.status = (byte) status;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
        this.error = error;
    }

    public byte getStatus() {
        return status;
    }

    public int getSoFarBytes() {
        // Capped so a file over 2 GB does not wrap to a negative number. For example,
        // 3,000,000,000 bytes reports 2,147,483,647; getTotalBytes keeps the full long.
        return (int) Math.min(soFarBytes, Integer.MAX_VALUE);
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    /** No ETag is kept between runs. */
    public String getEtag() {
        return null;
    }

    /** True when the connection resumed a partial file. */
    public boolean isResumed() {
        // Only a connected event (status 2) that already counts some bytes means a partial file
        // was resumed.
        return status == 2 && soFarBytes > 0;
    }

    /** The engine does not retry. */
    public int getRetryCount() {
        return 0;
    }
}
