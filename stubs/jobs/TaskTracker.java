// Stand-in (compile only) for FileDownloader's MessageSnapshotThreadPool.FlowSingleExecutor, used by TaskRunner kind 13.
package jobs;

import java.util.List;

public class TaskTracker {
    public Pool owner;
    public List activeIds;

    public static class Pool {
        public Object listener;
    }
}
