/*
 * Holds process-wide state. On start it records itself, the main thread's id and the stored
 * preferences; it also keeps a main-looper Handler and the fullscreen-video flags that other
 * classes read and write.
 */
package app.browser;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.dialog.PrefStore;

public class CoreApplication extends Application {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    public static CoreApplication instance;
    // Fullscreen video turns to portrait (else landscape): set by the chrome clients and the pages' JS bridges, read by the rotate timer.
    public static boolean videoPortrait;
    // Fullscreen video is on; the back key restores the screen (ActivityHost.onKeyDown).
    public static boolean videoFullscreen;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // onCreate runs on the main thread, so this id is that thread's id.
        mainThreadId = android.os.Process.myTid();
        PrefStore.load(this);
    }
}
