/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: the draw-over-other-apps
 * permission. Written from this project's callers.
 */
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public class PermissionUtils {

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Answers at once when the permission is held; otherwise opens the system page where the user
     * grants it and answers with the state at that moment (false).
     */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        if (!checkPermission(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
        if (result != null) {
            result.permissionResult(checkPermission(activity));
        }
    }
}
