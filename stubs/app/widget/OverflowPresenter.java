// Stand-in (compile only) for AppCompat's ActionMenuPresenter, used by BackgroundTask kind 13.
package app.widget;

public interface OverflowPresenter {
    boolean showOverflowMenu();
}
