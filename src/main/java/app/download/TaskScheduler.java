/*
 * Moves download messengers onto the main thread. enqueue parks a messenger in pending and sends
 * message 2, whose handling turns every pending messenger into a message 1 that calls processNext.
 * A messenger whose head event has status 4 goes instead to a single background thread.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.worker.BackgroundTask;
import events.TaskEvent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Hands a messenger's events to the main thread (message 1); a completion is unwrapped on the executor first. */
public class TaskScheduler implements Handler.Callback {
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    // How many messengers are busy; while above 0 a messenger waits in pending. Nothing raises it here, so each is posted at once.
    public static int runningCount = 0;
    public final LinkedBlockingQueue pending = new LinkedBlockingQueue();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    static {
        // The single executor thread ends after 10 idle seconds and is recreated for the next
        // task.
        executor.allowCoreThreadTimeOut(true);
    }

    public static boolean interceptCompletion(DownloadTask task) {
        TaskEvent head = (TaskEvent) task.queue.peek();
        // Returns false without touching the queue when the queue is empty or its head event is
        // not status 4, which leaves the caller to handle it.
        if (head == null || head.getStatus() != 4) {
            return false;
        }
        executor.execute(new BackgroundTask(15, task));
        return true;
    }

    public void enqueue(DownloadTask task) {
        synchronized (lock) {
            pending.offer(task);
        }
        handler.sendEmptyMessage(2);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            ((DownloadTask) message.obj).processNext();
        } else {
            synchronized (lock) {
                // Draining under the lock stops an enqueue that races with this loop from being
                // cleared before it is posted.
                for (Object task : pending) {
                    handler.sendMessage(handler.obtainMessage(1, task));
                }
                pending.clear();
            }
        }
        return true;
    }
}
