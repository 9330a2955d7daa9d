/*
 * Process-wide CacheQueue through which download events are delivered.
 */
package app.download;

import app.queue.CacheQueue;

public final class TaskDispatcher {
    public static final CacheQueue queue = new CacheQueue();
}
