/*
 * Keeps the running download requests in one shared list and routes each worker TaskEvent to its
 * request's manager and messenger. deliver finds the request by id. A non-final status is
 * forwarded and the request stays queued. A final status goes through dispatchEvent, which removes
 * the request first, so each request passes on at most one final event. Every list access locks on
 * items, and the callbacks run after the lock is released.
 */
package app.queue;

import app.core.DownloadUtils;
import app.download.DownloadRequest;
import events.TaskEvent;
import events.WrappedTaskEvent;

import java.util.ArrayList;

/** The downloads that are running; the worker's events reach their request's manager and messenger here. */
public class CacheQueue {
    public final ArrayList items = new ArrayList();

    public void enqueue(DownloadRequest request) {
        synchronized (items) {
            // contains uses equals, so enqueueing the same request twice leaves one entry.
            if (!items.contains(request)) {
                items.add(request);
            }
        }
    }

    /** A final event: the request leaves the queue; a completion goes out wrapped (status 4). */
    public void dispatchEvent(DownloadRequest request, TaskEvent event) {
        boolean present;
        synchronized (items) {
            // The removal under the lock decides which caller goes on: a second final event for
            // the same request finds it gone and is dropped.
            present = items.remove(request);
        }
        if (present) {
            request.manager.update(event);
            request.messenger.schedule(event.getStatus() == -3 ? new WrappedTaskEvent(event) : event);
        }
    }

    public void deliver(int id, TaskEvent event) {
        DownloadRequest request = null;
        synchronized (items) {
            for (Object item : items) {
                if (((DownloadRequest) item).getId() == id) {
                    request = (DownloadRequest) item;
                    break;
                }
            }
        }
        // Events for an id that is not queued, never enqueued or already finished, are ignored.
        if (request == null) {
            return;
        }
        if (DownloadUtils.isFinalStatus(event.getStatus())) {
            dispatchEvent(request, event);
        } else {
            request.manager.update(event);
            request.messenger.schedule(event);
        }
    }
}
