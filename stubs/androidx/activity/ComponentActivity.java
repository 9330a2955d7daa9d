// Stand-in (compile only) for androidx ComponentActivity and its back-press bridge to the framework's
// onBackPressed, used by BackgroundTask kind 3.
package androidx.activity;

/**
 * Unlike androidx, where ComponentActivity is an Activity, this class extends nothing.
 */
public class ComponentActivity {
    public static void superOnBackPressed(ComponentActivity activity) {
    }
}
