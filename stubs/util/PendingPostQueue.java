// Stand-in (compile only) for greenrobot EventBus's PendingPostQueue, used by TaskRunner kind 0; it holds no posts.
package util;

import app.codec.PendingPost;

public class PendingPostQueue {
    public PendingPostQueue(int capacity, boolean fair) {
    }

    public PendingPost poll() {
        return null;
    }
}
