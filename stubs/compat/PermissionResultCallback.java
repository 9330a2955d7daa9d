// Stand-in (compile only) for androidx ActivityCompat.OnRequestPermissionsResultCallback, used by TaskRunner kind 8.
package compat;

public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
