// Stand-in (compile only) for greenrobot EventBus.invokeSubscriber (package-private there), used by TaskRunner kind 0.
package app.codec;

public abstract class EventBus {
    /**
     * Abstract here; greenrobot's invokeSubscriber has a body that delivers the post.
     */
    public abstract void invokeSubscriber(PendingPost pendingPost);
}
