// Stand-in (compile only) for androidx's Consumer, handed the result of DownloadRunnable mode 1 (TaskRunner default).
package app.task;

public interface ResultConsumer {
    void accept(Object value);
}
