// Stand-in (compile only) for the androidx font request holding its callback, used by TaskRunner kind 14.
package typeface;

public class TaskWrapper {
    public Object callback;
}
