/*
 * Stores the keep-alive module's settings in the app's default SharedPreferences and answers the
 * checks built on them: whether the eye-protect, launcher or temporary screen lock is in force,
 * whether a foreground package must be locked during a course, and whether parent switching is
 * blocked after too many wrong passwords. Thirteen setters write one key with apply(), so the disk
 * write is asynchronous, while the two course setters use commit(). The kid, parent and mdm
 * package names and the home launcher package are fetched on first use and kept in static fields
 * shared by every caller. Wrong-password counting keeps its counter and its lockout timestamp, in
 * seconds, in BizCache rather than in preferences.
 */
package cn.com.garrivik.aiananas.kid.keepalive;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abvpnservice.InstalledPackagesManager;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
    public static String LOG_TAG = "kid_keep_alive";

    /**
     * Key strings below name entries in the default preferences file; changing a value makes
     * previously stored settings unreachable, since readers then fall back to their defaults.
     */
    public static String SETTINGS_KEY_LOCK = "ab_lock_settings";
    // 父子切换密码
    public static String SETTINGS_SWITCH_PARENT_PASSWORD = "ab_lock_switch_parent_password";
    // 父子切换时，是否失败
    public static String SETTINGS_SWITCH_PARENT_FAILED = "ab_lock_switch_parent_falied";
    public static String SETTINGS_EYE_PROTECT_LOCK = "ab_eye_protect_lock";
    public static String SETTINGS_KEY_LAUNCHER = "ab_lock_laucher";
    private static String SETTINGS_LOCK_SCREEN_ENABLE = "ab_lock_screen_enable";
    private static String SETTINGS_UNLOCK_SCREEN_METHOD = "ab_unlock_screen_method";
    private static String SETTINGS_UNLOCK_SCREEN_TS = "ab_unlock_screen_ts";
    private static String SETTINGS_APPLICATION_IN_FOREGROUND = "ab_settings_application_in_foreground";
    private static String SETTINGS_TTS_ENABLE = "ab_settings_tts_enable";
    private static String SETTINGS_COURSE_PACKAGES = "ab_settings_course_packages";
    private static String SETTINGS_COURSE_TEMP_UNLOCK_TS = "ab_settings_course_temp_unlock_ts";
    private static String SETTINGS_GLOBAL_IGNORE_FLOAT_WINDOW = "ab_global_ignore_float_window";
    public static String wallpaper_permission_granted = "ab_settings_wallpaper_permission_grand";
    public static String SETTINGS_IS_IN_GUIDE_VIEW = "ab_settings_is_in_guide_view";
    /**
     * Package-name caches, null until the matching getter first runs; they are public and
     * non-final, so any assignment changes what every later getter returns.
     */
    public static String kid_app_package;
    public static String parent_app_package;
    public static String mdm_app_package;

    /**
     * Lazy lookup: BizCache is asked only while the field is still null, so a null answer is
     * retried on the next call, while a non-null one is kept for the life of the process.
     */
    public static String getKidAppPackage(Context context) {
        if (kid_app_package == null) {
            kid_app_package = BizCache.getKidsAppPackageName(context);
        }
        return kid_app_package;
    }

    public static String getParentAppPackage(Context context) {
        if (parent_app_package == null) {
            parent_app_package = BizCache.getParentAppPackageName(context);
        }
        return parent_app_package;
    }

    public static String getMdmAppPackage(Context context) {
        if (mdm_app_package == null) {
            mdm_app_package = BizCache.getMDMAppPackageName(context);
        }
        return mdm_app_package;
    }

    public static void setSwitchParentFailed(Context context, boolean enable){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_SWITCH_PARENT_FAILED, enable).apply();
    }

    /**
     * Reads false when the flag was never written.
     */
    public static boolean getSwitchParentFailed(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_SWITCH_PARENT_FAILED, false);
    }

    public static void setSwitchParentPassword(Context context,String password){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(SETTINGS_SWITCH_PARENT_PASSWORD,password).apply();
    }

    public static String getSwitchParentPassword(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the empty string when no password has been stored.
        return preferences.getString(SETTINGS_SWITCH_PARENT_PASSWORD,"");
    }

    /**
     * 设置是否全局忽略悬浮窗口
     */
    public static void setGlobalIgnoreFloatWindow(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_GLOBAL_IGNORE_FLOAT_WINDOW, enable).apply();
    }

    /**
     * Defaults to false, so floating windows are not ignored until the flag is set.
     */
    public static boolean isGlobalIgnoreFloatWindow(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_GLOBAL_IGNORE_FLOAT_WINDOW, false);
    }

    public static void setLockSetting(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_KEY_LOCK, enable).apply();
    }

    public static boolean settingLocked(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_KEY_LOCK, false);
    }

    public static void setLockEyeProtect(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_EYE_PROTECT_LOCK, enable).apply();
    }

    public static boolean eyeProtectLocked(Context context) {
        // A temporary screen lock counts as an eye-protect lock, so this returns true even when
        // the eye-protect flag itself is false.
        if (isTempLock(context)) {
            return true;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_EYE_PROTECT_LOCK, false);
    }

    public static boolean isAutoUnlock(Context context) {
        int method = unlockScreenMethod(context);
        // Only method value 2 counts; 0, 1 or any other stored value yields false.
        return method == 2;
    }

    public static boolean isManualUnlock(Context context) {
        int method = unlockScreenMethod(context);
        return method == 1;
    }

    public static boolean isTempLock(Context context) {
        boolean enable = isLockScreenEnable(context);
        int method = unlockScreenMethod(context);
        // Both conditions are needed: with lock-screen enabled but method 0, or method 1 or 2 with
        // lock-screen disabled, this is false.
        return enable && method > 0;
    }

    public static void setLockLauncher(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_KEY_LAUNCHER, enable).apply();
    }

    public static boolean launcherLocked(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_KEY_LAUNCHER, false);
    }

    public static void setLockScreenEnable(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_LOCK_SCREEN_ENABLE, enable).apply();
    }

    public static boolean isLockScreenEnable(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_LOCK_SCREEN_ENABLE, false);
    }

    public static void setUnlockScreenMethod(Context context, int method) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(SETTINGS_UNLOCK_SCREEN_METHOD, method).apply();
        // Writing 0 also passes 0L to LockTimeIntervalRecorder, so clearing the method always goes
        // with that call; values 1 and 2 only update the stored int.
        if (method == 0) {
            //1 - 手动解锁
            //2 - 自动解锁
            //解锁临时锁屏时间窗
            LockTimeIntervalRecorder.tempUnlock4TempLockWindow(context, 0L);
        }
    }

    /**
     * Defaults to 0 when never written, which makes isAutoUnlock, isManualUnlock and isTempLock
     * all false.
     */
    public static int unlockScreenMethod(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(SETTINGS_UNLOCK_SCREEN_METHOD, 0);
    }

    public static void setUnlockScreenTs(Context context, long ts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(SETTINGS_UNLOCK_SCREEN_TS, ts).apply();
    }

    public static long unlockScreenTs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no timestamp has been stored.
        return preferences.getLong(SETTINGS_UNLOCK_SCREEN_TS, 0);
    }

    public static void setApplicationAtForeground(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_APPLICATION_IN_FOREGROUND, enable).apply();
    }

    /**
     * Reads back only what setApplicationAtForeground last wrote, defaulting to false.
     */
    public static boolean isApplicationAtForeground(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_APPLICATION_IN_FOREGROUND, false);
    }

    /**
     * Cached home-launcher package, filled once by getLauncherPackageName and never refreshed, so
     * a later change of default launcher is not seen in this process.
     */
    private static String LAUNCHER_NAME;

    public static void setTtsEnable(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_TTS_ENABLE, enable).apply();
    }

    public static boolean isTtsEnable(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_TTS_ENABLE, false);
    }

    public static void setCoursePackages(Context context, List<String> packages) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The list is stored as a JSON string built by GsonUtil, and commit() writes it
        // synchronously before returning.
        preferences.edit().putString(SETTINGS_COURSE_PACKAGES, GsonUtil.toJson(packages)).commit();
    }

    public static void setCourseTempUnlockTs(Context context, long ts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(SETTINGS_COURSE_TEMP_UNLOCK_TS, ts).commit();
    }

    public static long getCourseTempUnlockTs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no course unlock time has been stored.
        return preferences.getLong(SETTINGS_COURSE_TEMP_UNLOCK_TS, 0);

    }

    public static List<String> getCoursePackageNames(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing key falls back to "[]", which parses to an empty list.
        String packageJson = preferences.getString(SETTINGS_COURSE_PACKAGES, "[]");
        // Parsed with the raw List.class, so the element types are not checked against String
        // here.
        return GsonUtil.fromJson(packageJson, List.class);
    }

    /**
     * An unparseable or null result from the stored JSON becomes a new empty list; otherwise the
     * names are turned into ApplicationInfo entries by InstalledPackagesManager.
     */
    public static List<ApplicationInfo> getCoursePackages(Context context) {
        List<String> packages = getCoursePackageNames(context);
        if (packages == null) {
            return new ArrayList<>();
        }
        return InstalledPackagesManager.getCourseAppInfo(context, packages);
    }

    /**
     * The packages argument is only tested for null or emptiness; the course apps compared against
     * curPackageName are read from preferences through getCoursePackages.
     */
    public static boolean needLockCourse(Context context, String curPackageName, List<String> packages) {
        if (curPackageName == null || packages == null) {
            return false;
        }
        if (packages.size() == 0) {
            return false;
        }
        // The kid, parent and mdm apps are never locked; comparisons ignore case.
        if (getKidAppPackage(context).equalsIgnoreCase(curPackageName)) {
            return false;
        }
        if (getParentAppPackage(context).equalsIgnoreCase(curPackageName)) {
            return false;
        }

        if (getMdmAppPackage(context).equalsIgnoreCase(curPackageName)) {
            return false;
        }

        // 课程应用本身不锁
        List<ApplicationInfo> coursePackages = getCoursePackages(context);
        // Each stored course app is matched by packageName, so a package that is itself a course
        // app is left unlocked.
        for (ApplicationInfo applicationInfo : coursePackages) {
            if (applicationInfo.packageName.equalsIgnoreCase(curPackageName)) {
                return false;
            }
        }
        // Final exemption is the home launcher; any other package reaching this point returns
        // true, e.g. a browser package while the course list is non-empty.
        return !curPackageName.equalsIgnoreCase(getLauncherPackageName(context));
    }

    /**
     * Resolves the activity that would handle a plain ACTION_MAIN with CATEGORY_HOME, restricted
     * by MATCH_DEFAULT_ONLY to activities that accept the default category, i.e. the current
     * default home screen.
     */
    public static String getLauncherPackageName(Context context) {
        if (LAUNCHER_NAME == null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            LAUNCHER_NAME = resolveInfo.activityInfo.packageName;
        }
        return LAUNCHER_NAME;
    }

    public static boolean isAndroidSystemUi(final String packageName) {
        // Case-insensitive exact match against the platform system UI package.
        return packageName.equalsIgnoreCase("com.android.systemui");
    }

    public static boolean isMiuiSecurityCenter(final String packageName) {
        // Case-insensitive exact match against one fixed package name.
        return packageName.equalsIgnoreCase("com.miui.securitycenter");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean isCallingSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Any tel: URI serves; the check only asks whether at least one activity can handle
        // ACTION_DIAL, so devices without a dialer report false.
        intent.setData(Uri.parse("tel:10000"));
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolves.size() > 0;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isScreenOn() is used up to API 20 and isInteractive() from API 21, where it became
        // available.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    // 最大父子切换错误次数
    public static int getMaxVerifyParentPasswordTimes() {
        // Fixed limit shared by the setter and getter below; reaching it starts the lockout.
        return 5;
    }

    /**
     * Counts below the limit are stored as given; at or above 5 the stored count is capped at 5,
     * e.g. times 7 stores 5.
     */
    public static void setVerifyParentPasswordErrorTimes(Context context, int times) {
        int maxTimes = getMaxVerifyParentPasswordTimes();
        if (times >= maxTimes) {
            // The lockout end is set only when none is running, so repeated failures during a
            // lockout do not move it; it becomes 23:59:59 of the current day in seconds, e.g. a
            // fifth failure at 14:00:00 leaves 35999 seconds to wait.
            if (getVerifyParentPasswordEnableDeltaTime(context) == 0) {
                BizCache.setVerifyParentPasswordEnableTs(context,
                        endOfDay(new Date(DeviceControlManager.currentMillis())).getTime() / 1000);
            }
            // 保存最大父子切换错误次数
            BizCache.setVerifyParentPasswordErrorTimes(context, maxTimes);
        } else {
            BizCache.setVerifyParentPasswordErrorTimes(context, times);
        }
    }

    /**
     * Uses the default time zone of Calendar.getInstance(), so the end of day follows the device's
     * local clock; the 999 ms are dropped when the caller divides by 1000.
     */
    private static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static int getVerifyParentPasswordErrorTimes(Context context) {
        int times = BizCache.getVerifyParentPasswordErrorTimes(context);
        // Once the lockout has run out (delta 0), a capped count is reset to 0 and written back,
        // so reading the counter is what ends a lockout.
        if (times >= getMaxVerifyParentPasswordTimes() &&
                getVerifyParentPasswordEnableDeltaTime(context) == 0) {
            times = 0;
            BizCache.setVerifyParentPasswordErrorTimes(context, times);
        }
        return times;
    }

    public static long getVerifyParentPasswordEnableDeltaTime(Context context) {
        // Both values are in seconds, since the stored enable timestamp was saved as milliseconds
        // divided by 1000.
        long current = DeviceControlManager.currentMillis() / 1000;
        long enableTs = BizCache.getVerifyParentPasswordEnableTs(context);

        long delta = enableTs - current;
        // Clamped so a past or absent timestamp gives 0, meaning no lockout; a positive result is
        // the seconds still remaining.
        return delta <= 0 ? 0 : delta;
    }

    /**
     * 设置壁纸权限是否授予
     */
    public static void setWallpaperPermissionGranted(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(wallpaper_permission_granted, enable).apply();
    }

    /**
     * The answer comes from the live wallpaper currently set: true only when its package equals
     * the mdm package, and false when getWallpaperInfo returns null, as it does for a static image
     * wallpaper.
     */
    public static boolean isWallpaperPermissionGranted(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context.getApplicationContext()).getWallpaperInfo();
        if (info != null && info.getPackageName().equals(Utils.getMdmAppPackage(context))) {
            return true;
        }
        return false;
    }

    public static void setIsInViewGuide(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(SETTINGS_IS_IN_GUIDE_VIEW, enable).apply();
    }

    public static boolean isInViewGuide(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(SETTINGS_IS_IN_GUIDE_VIEW, false);
    }
}
