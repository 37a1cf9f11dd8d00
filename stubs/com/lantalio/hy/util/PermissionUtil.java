// Stand-in for the hybrid framework's permission helper: runtime permission requests.
package com.lantalio.hy.util;

import android.Manifest;
import android.app.Activity;

public class PermissionUtil {
    public static void getLocationPermissions(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public static void getExternalStoragePermissions(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
