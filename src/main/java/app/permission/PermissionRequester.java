/*
 * Asks the user for runtime permissions. Below API 23, requestPermissions does not exist on
 * Activity, so the call is skipped and nothing is asked.
 */
package app.permission;

import android.app.Activity;
import android.os.Build;

public class PermissionRequester {
    /** Asks for the permissions with request code 1, which ActivityHost.onRequestPermissionsResult reads. */
    public static void request(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, 1);
        }
    }
}
