// Stand-in (compile only) for AppCompat's ActionMenuView presenter field, used by BackgroundTask kind 13.
package androidx.appcompat.widget;

/**
 * Extends nothing, unlike AppCompat's ActionMenuView, a LinearLayoutCompat.
 */
public class ActionMenuView {
    public ActionMenuPresenter mPresenter;
}
