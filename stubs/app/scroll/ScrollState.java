// Stand-in (compile only) for androidx AutoScrollHelper.ClampedScroller, read by BackgroundTask kind 1.
package app.scroll;

public abstract class ScrollState {
    public long startTime, stopTime, deltaTime;
    public int rampDown;
    public float stopValue, velocity;

    public abstract float getValueAt(long time);
}
