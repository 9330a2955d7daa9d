// Stand-in (compile only) for an AppCompat widget's pending state refresh, used by BackgroundTask kind 12.
package app.widget;

public abstract class TintCheckBox {
    public Runnable pendingUpdate;

    public abstract void drawableStateChanged();
}
