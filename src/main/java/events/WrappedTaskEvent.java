/*
 * Copies the wrapped event's id and byte counts, sets status 4 with no error, and keeps the
 * original event for its receiver.
 */
package events;

/** Status 4: carries the final event of a finished download, unwrapped off the main thread first. */
public class WrappedTaskEvent extends TaskEvent {
    public final TaskEvent event;

    public WrappedTaskEvent(TaskEvent event) {
        super(event.id, 4, event.soFarBytes, event.totalBytes, null);
        this.event = event;
    }
}
