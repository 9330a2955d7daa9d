// Stand-in (compile only) for greenrobot EventBus's PendingPost, used by TaskRunner kind 0.
package app.codec;

/**
 * Empty, whereas greenrobot's PendingPost carries an event and its subscription.
 */
public class PendingPost {
}
