/*
 * Wraps Android usage-access checks and foreground-app lookups in static helpers. A private
 * preferences file stores a flag for skipping the usage-access request. checkAppUsagePermission
 * tests whether usage stats can be read, and requestAppUsagePermission opens the system settings
 * screen where access is granted. getTopAppPackage and topAppByActivityService each report which
 * app is in front, by different means.
 */
package cn.com.garrivik.aiananas.kid.keepalive.usage;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.lang.reflect.Field;
import java.util.List;

public class UsageHelper {

    /**
     * One hour in milliseconds (60 × 60 × 1000), used as the lookback span for the permission
     * probe.
     */
    private static long PERMISSION_CHECK_WINDOW = 3600000;
    private static long THIRTYSECOND = 3600000;
    private static String IGNORE_USAGE_PERMISSION = "IGNORE_USAGE_PERMISSION";
    private static boolean isFirst = true;
    private static Field mLastEventField;
    private static String launcherPackageName;
    private static Boolean isVivo;
    private static String pref_id = "usage_pref_id";

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean isIgnoreAppUsagePermission(Context context){
        SharedPreferences sp = sharedPreferences(context);
        return sp != null ? sp.getBoolean(IGNORE_USAGE_PERMISSION, false) : false;
    }

    public static void ignoreAppUsagePermission(Context context, boolean flag){
        SharedPreferences sp = sharedPreferences(context);
        if(sp != null) {
            // commit writes synchronously, so a read right after this call sees the new value.
            sp.edit().putBoolean(IGNORE_USAGE_PERMISSION, flag).commit();
        }
    }

    /**
     * Probes access by asking for daily stats over the last hour. An empty list is read as access
     * not granted, and a missing service also yields false.
     */
    public static boolean checkAppUsagePermission(Context context){
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return false;
        }
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - PERMISSION_CHECK_WINDOW;

        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                beginTime, endTime);

        if (stats.size() == 0) {
            return false;
        }
        return true;
    }

    public static void requestAppUsagePermission(Context context){
        Intent intent = new Intent(
                android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);

        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            context.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            // A device without this settings screen only logs the failure, and the caller gets no
            // signal.
            Log.d(Utils.LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Replays the usage events of the last ten minutes (600000 ms) in order and keeps the last
     * package moved to the foreground. A background event for that same package clears it, so
     * foreground A, then foreground B, then background B returns null rather than A. Returns null
     * when no event in the window qualifies.
     */
    public static String getTopAppPackage(Context context) throws Exception
    {
        if(isVivo == null){
            isVivo = VendorHelper.isVIVO();
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long endTime = System.currentTimeMillis();
        long beginTime = endTime - (600000);

        UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
        // The last package moved to the foreground that has not been moved back to the background
        String packageName = null;
        while( usageEvents.hasNextEvent()) {
            // A fresh Event is made on each pass because getNextEvent fills the object it is
            // given.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            switch (event.getEventType()) {
                case UsageEvents.Event.MOVE_TO_FOREGROUND:
                    packageName = event.getPackageName();
                    break;
                case UsageEvents.Event.MOVE_TO_BACKGROUND:
                    if (event.getPackageName().equals(packageName)) {
                        packageName = null;
                    }
                    break;
            }
        }
        return packageName;
    }
    /**
     * Before Lollipop this reads the top activity of the most recent task. Otherwise it returns
     * the process name of the first process marked foreground or visible, or null if none is. A
     * process name can carry a suffix beyond the package name.
     */
    public static String topAppByActivityService(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        } else{
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    packageName = appProcess.processName;
                    break;
                }
            }
        }
        return packageName;
    }

    /**
     * Resolves the default home activity and returns its package.
     */
    private static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        Context appContext = context.getApplicationContext();
        ResolveInfo res = appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return res.activityInfo.packageName;
    }

    /**
     * Every preference read and write in this class goes through this one private file.
     */
    private static SharedPreferences sharedPreferences(Context context){
        return context.getSharedPreferences(pref_id, Context.MODE_PRIVATE);
    }

}
