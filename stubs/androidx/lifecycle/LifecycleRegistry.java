// Stand-in (compile only) for androidx LifecycleRegistry.handleLifecycleEvent, used by BackgroundTask kind 5.
package androidx.lifecycle;

/**
 * Abstract and not a Lifecycle, unlike androidx's concrete LifecycleRegistry.
 */
public abstract class LifecycleRegistry {
    public abstract void handleLifecycleEvent(Lifecycle.Event event);
}
