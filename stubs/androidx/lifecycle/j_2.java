// Stand-in (compile only) for androidx Lifecycle.Event, used by BackgroundTask kind 5.
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE, ON_STOP
}
