/*
 * Checks whether this running process holds a permission by asking the Context with the process's
 * own pid and uid.
 */
package app.permission;

import android.content.Context;
import android.os.Process;

public class PermissionChecker {
    /** 0 when granted, -1 when denied. */
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
