// Stand-in (compile only) for androidx ProcessLifecycleOwner's counters, used by BackgroundTask kind 5.
package androidx.lifecycle;

public class w_2 {
    public int a, b;
    public boolean c, d;
    public r_2 f;
}
