// Stand-in (compile only) for OkHttp's ConnectionPool cleanup, used by BackgroundTask kind 2.
package app.queue;

public abstract class ConnectionCleaner {
    public abstract long cleanup(long now);
}
