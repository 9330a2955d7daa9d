// Stand-in (compile only) for androidx Lifecycle.Event, used by BackgroundTask kind 5.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        /**
         * Only two of androidx's Lifecycle.Event values exist here.
         */
        ON_PAUSE, ON_STOP
    }
}
