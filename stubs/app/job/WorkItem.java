// Stand-in (compile only) for a library work item whose value BackgroundTask kind 17 reads.
package app.job;

public class WorkItem {
    public Object value;
}
