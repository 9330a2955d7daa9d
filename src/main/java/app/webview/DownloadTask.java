/*
 * Saves the payload of a data URL to a file on a background Runnable, then shows the saved path
 * and opens the file. When no file name is given, it builds one from a prefix, four random
 * characters and the extension for the URL's MIME type. The name is cut down to its last path part
 * and must contain a dot. The text after the first comma is written through AppConfig.saveBase64,
 * and a path ending in the placeholder suffix is renamed to the extension detected from the saved
 * file.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.config.AppConfig;
import app.dialog.AppUtils;
import app.util.ConfigHolder;
import app.permission.PermissionChecker;
import app.permission.PermissionRequester;
import app.util.FileUtil;

import java.io.File;
import java.util.Random;

public final class DownloadTask
        implements Runnable {
    public final Activity activity;
    public final String url;
    public final String fileName;
    public final int kind;

    public DownloadTask(Activity act, String name, String data, int type) {
        kind = type;
        activity = act;
        fileName = name;
        url = data;
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded
    public static String decodeBase64Part(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            part = decoded.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        String unescaped = part.replace("\\'", "'");
        unescaped = unescaped.replace("", "\n");
        return unescaped.replace("", "");
    }

    @Override
    public void run() {
        String basePath = TextCodec.decodeValue(decodeBase64Part(""));
        String directoryPath = TextCodec.decodeValue(decodeBase64Part(""));
        String outOfMemoryMessage = TextCodec.decodeValue(decodeBase64Part(""));
        String namePrefix = TextCodec.decodeValue(decodeBase64Part(""));
        String nameAlphabet = TextCodec.decodeValue(decodeBase64Part(""));
        String data = this.url;
        String invalidNameMessage = TextCodec.decodeValue(decodeBase64Part(""));
        String name = this.fileName;
        String otherPermission = TextCodec.decodeValue(decodeBase64Part(""));
        Activity activity = this.activity;
        String requiredPermission = TextCodec.decodeValue(decodeBase64Part(""));
        String placeholderSuffix = TextCodec.decodeValue(decodeBase64Part(""));

        try {
            if (Build.VERSION.SDK_INT > 21 && PermissionChecker.check(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.request(activity, new String[]{otherPermission, requiredPermission});
            }
            // If storage permission is not held, nothing is saved and no message is shown.
            if (((ActivityHost) activity).checkStoragePermission()) {
                if (name.equals("")) {
                    // Take the MIME type from the "data:<mime>;..." header
                    String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (extension == null) {
                        AppUtils.showToast(activity, invalidNameMessage);
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    Random random = new Random();
                    StringBuilder suffix = new StringBuilder(4);
                    for (int i = 0; i < 4; i++) {
                        // Picks indexes 0 to 35, so nameAlphabet must hold at least 36 characters.
                        suffix.append(nameAlphabet.charAt(random.nextInt(36)));
                    }
                    name = builder.append(new StringBuilder(namePrefix).append((Object) suffix).toString())
                            .append(".").append(extension).toString();
                }
                // getName drops any directory parts, so "a/b/c.txt" becomes "c.txt" and the file
                // stays under basePath.
                name = new File(name).getName();
                if (!name.contains(".") || name.equals(".") || name.equals("..")) {
                    AppUtils.showToast(activity, invalidNameMessage);
                } else {
                    // Keep only the payload after the data URL header
                    if (data.contains(",")) {
                        try {
                            // Only the text after the first comma is kept; a large payload can run
                            // out of memory here, which is reported and ends the task.
                            data = data.substring(data.indexOf(",") + 1);
                        } catch (OutOfMemoryError e) {
                            AppUtils.showToast(activity, outOfMemoryMessage);
                            return;
                        }
                    }
                    File file = new File(directoryPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Plain concatenation, so basePath must already end with a path separator.
                    String absPath = basePath + name;
                    AppConfig.saveBase64(data, absPath);
                    // Replace the generic suffix with the extension detected from the saved file
                    if (absPath.endsWith(placeholderSuffix)) {
                        new FileUtil(activity);
                        // String.replace swaps every occurrence of the suffix in the path, not
                        // only the trailing one.
                        String renamedPath = absPath.replace(placeholderSuffix, "." + FileUtil.getFileExtension(new File(absPath)));
                        new File(absPath).renameTo(new File(renamedPath));
                        absPath = renamedPath;
                    }
                    AppUtils.showToast(activity, String.format(activity.getString(R.string.saved_to), absPath));
                    ConfigHolder.open(activity, new File(absPath));
                }
            }
        } catch (Exception exception) {
            // Any other exception in the steps above ends the task with one generic message.
            AppUtils.showToast(activity,
                    TextCodec.decodeValue(decodeBase64Part("")));
        }
    }
}
