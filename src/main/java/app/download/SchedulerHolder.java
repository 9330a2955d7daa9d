/*
 * Process-wide TaskScheduler shared by all download messengers.
 */
package app.download;

public final class SchedulerHolder {
    public static final TaskScheduler instance = new TaskScheduler();
}
