// Stand-in (compile only) for AppCompat's ActionMenuPresenter, used by BackgroundTask kind 13.
package androidx.appcompat.widget;

/**
 * AppCompat's ActionMenuPresenter is a class, not an interface.
 */
public interface ActionMenuPresenter {
    boolean showOverflowMenu();
}
