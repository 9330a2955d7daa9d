// Stand-in (compile only) for androidx LifecycleRegistry.handleLifecycleEvent, used by BackgroundTask kind 5.
package androidx.lifecycle;

public abstract class r_2 {
    public abstract void d(j_2 event);
}
