/*
 * Static, mutable settings that the app reads at run time, with their defaults here. They cover
 * the start page, bars, orientation, scripts, notices, updates, licence, permissions and
 * downloads. There is also one helper that writes decoded Base64 bytes to a file.
 */
package app.config;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. Not final, so that a start or a test can set them before the activity starts. */
public class AppConfig {
    public static String homeUrls = "https://example.com/";
    // true: Tencent X5 WebView (it falls back to the system one inside when no X5 core is there); false: android.webkit.WebView.
    public static boolean useX5 = true;
    public static boolean showStartPage = true;
    public static boolean showSkipButton = true;
    public static boolean showSplashAd = true;
    public static boolean fullscreen = false;
    public static String orientation = "";
    public static String statusBarColor = "";
    public static boolean allowScreenshot = true;
    public static boolean showTitleBar = true;
    public static boolean showToolBar = true;
    public static boolean blockFullscreenVideo = false;
    public static boolean showVideoPopup = true;
    public static String urlKeywords = "";
    public static String injectScript = "";
    public static boolean defaultScriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean enableLongPressMenu = true;
    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean checkUpdate = false;
    public static String updateUrl = "";
    public static boolean forceUpdate = false;
    public static boolean licenseEnabled = true;
    public static String licenseUrl = "";
    public static String licenseKey = "";
    public static String umengKey = "";
    public static boolean askPermissions = false;
    /**
     * A comma-separated list of four booleans, all off by default.
     */
    public static String permissionFlags = "false,false,false,false";
    public static boolean allowDownload = true;
    public static boolean backNavigates = true;
    public static boolean showExitDialog = true;

    /** Writes the Base64 payload of a data: URL to the given path. */
    public static void saveBase64(String base64, String path) throws IOException {
        // Base64.DEFAULT accepts line breaks in the input. Text that is not valid Base64 makes
        // decode throw IllegalArgumentException before any file is opened.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Opening without append truncates any existing file at path. try-with-resources closes
        // the stream even when write fails, and the IOException goes to the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
