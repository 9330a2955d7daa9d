// Stand-in (compile only) for AppCompat's Toolbar menu view field, used by BackgroundTask kind 13.
package androidx.appcompat.widget;

/**
 * Extends nothing, unlike AppCompat's Toolbar, a ViewGroup.
 */
public class Toolbar {
    public ActionMenuView mMenuView;
}
