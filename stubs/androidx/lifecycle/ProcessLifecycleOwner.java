// Stand-in (compile only) for androidx ProcessLifecycleOwner's counters, used by BackgroundTask kind 5.
package androidx.lifecycle;

/**
 * Plain fields only; androidx's class implements LifecycleOwner and updates these counters itself.
 */
public class ProcessLifecycleOwner {
    public int mStartedCounter, mResumedCounter;
    public boolean mPauseSent, mStopSent;
    public LifecycleRegistry mRegistry;
}
