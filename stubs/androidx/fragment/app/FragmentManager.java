// Stand-in (compile only) for androidx FragmentManager.execPendingActions, used by BackgroundTask kind 4.
package androidx.fragment.app;

public abstract class FragmentManager {
    /**
     * No body here; in androidx it runs queued fragment transactions.
     */
    public abstract boolean execPendingActions(boolean allowStateLoss);
}
