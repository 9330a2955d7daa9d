/*
 * Runs the app in Robolectric from its manifest launch intent, after copying system properties
 * onto AppConfig's public static fields. It then idles the main looper for a set time, walks the
 * activity's view tree and each showing dialog's view tree to print visible text and web view
 * URLs, and draws all of them into one PNG. start drives the whole run, and print is the recursive
 * walk it uses for both the activity pass and the dialog pass. The activity is drawn first, so
 * dialogs land on top in the order ShadowDialog lists them.
 */
package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android does (README: "Start the app"): the manifest's launcher activity inside the
 * manifest's Application, runs the main looper through the start page, prints what the screen and its open
 * dialogs show and writes target/screen.png. AppConfig settings come from -Dapp.NAME=value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // getFields returns only public fields, and field.set with a null target needs them to be
        // static, so only public static AppConfig settings can be set this way.
        for (Field field : AppConfig.class.getFields()) {
            String value = System.getProperty("app." + field.getName());
            // The licence check stays on: no start turns it off.
            if (value != null && !field.getName().equals("licenseEnabled")) {
                // Only boolean and String fields are handled; any other field type receives a
                // String and field.set throws IllegalArgumentException. Example:
                // -Dapp.showStartPage=false stores false, and any value other than "true" (case
                // ignored) also parses as false.
                field.set(null, field.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value);
            }
        }
        // The activity class comes from the manifest's launcher entry; if none is declared, launch
        // is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the decor view is laid out
        // and has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Advances the paused main looper's clock by app.seconds (default 5) so delayed tasks
        // posted during start-up run; for example, -Dapp.seconds=1 runs only what is due within
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("app.seconds", 5)));

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        print(root);
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        root.draw(canvas);
        // getShownDialogs keeps every dialog shown during the run, including dismissed ones, which
        // is why isShowing filters them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("== dialog");
                print(window);
                // Drawn over the activity, centred as Android places a dialog.
                canvas.save();
                // Example: a 1080-wide root and an 800-wide dialog window give a horizontal shift
                // of 140 pixels. save and restore keep the shift from adding up across dialogs.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk. isShown is false when the view or any ancestor is not visible, so a hidden
     * subtree is skipped whole. Empty TextViews print nothing, and a WebView prints the last URL
     * its shadow recorded.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
