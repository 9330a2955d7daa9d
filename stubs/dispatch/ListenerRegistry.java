// Stand-in (compile only) for FileDownloader's DownloadEventPoolImpl, used by TaskRunner kind 12.
package dispatch;

import java.util.HashMap;
import java.util.LinkedList;

public class ListenerRegistry {
    public HashMap listeners;

    public static void deliver(LinkedList listeners, Object event) {
    }
}
