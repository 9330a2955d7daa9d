// Stand-in (compile only) for greenrobot EventBus's PendingPostQueue, used by TaskRunner kind 0; it holds no posts.
package util;

import app.codec.SessionInfo;

public class SessionProvider {
    public SessionProvider(int capacity, boolean fair) {
    }

    public SessionInfo current() {
        return null;
    }
}
