// Stand-in (compile only) for FileDownloader's MessageSnapshotFlow.MessageReceiver, used by TaskRunner kind 13.
package jobs;

import events.TaskEvent;

public interface TaskListener {
    void onEvent(TaskEvent event);
}
