/*
 * Two stateless lookups made through the given Context: the installed version of one system
 * package, and the screen size class.
 */
package cn.com.garrivik.aiananas.kid.views.guid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

/**
 * Device facts that choose the vendor guide's steps and are reported with the device software.
 */
public class GuidHelper {

    private static final String HUAWEI_SYSTEM_MANAGER = "com.huawei.systemmanager";

    /**
     * Version name of Huawei's system manager app, or "" when it is not installed.
     */
    public static String getHuaweiSystemManagerName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(HUAWEI_SYSTEM_MANAGER, 0);
            // A null versionName is mapped to "" as well, and any lookup failure, such as the
            // package being absent, also gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A tablet is a device whose screen size class is large or bigger.
     */
    public static boolean isPad(Context context) {
        // The mask keeps only the size bits of screenLayout, and the size constants rise from
        // small to xlarge, so the test also counts xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
