/*
 * Checks and requests the special Android permissions the app relies on: accessibility,
 * notification access, usage access, overlay windows, VPN and device admin, plus vendor settings
 * screens on Vivo, Xiaomi and Huawei phones. Every method is static and keeps no state. Check
 * methods read system settings or services and return a boolean, while request methods start a
 * system screen and return before the user answers. Several request paths catch launch failures
 * and then fall back to another screen, or log and give up.
 */
package cn.com.garrivik.lib.autoPermission.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.preference.PreferenceManager;

import cn.com.garrivik.lib.autoPermission.R;
import cn.com.garrivik.lib.autoPermission.devicemanager.AbDeviceAdminReceiver;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;

import java.util.List;

public class PermissionHelper {

    /**
     * Needs the global accessibility switch on and an entry in the colon-separated list of enabled
     * services that contains this package name as a substring; for example, "a.b/.X:com.app/.S"
     * matches package "com.app". Any exception is logged and reads as not granted.
     */
    public static boolean isAccessibilityGranted(Context context) {
        try {
            int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (accessibilityEnabled == 1) {
                String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (!TextUtils.isEmpty(services)) {
                    TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');
                    stringSplitter.setString(services);
                    while (stringSplitter.hasNext()) {
                        String service = stringSplitter.next();
                        if (service.contains(context.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            AbLogger.d("permission check: " + throwable.getMessage());
        }
        return false;
    }

    public static void requestAccessibilityPermission(Context context) {
        // First tries a plain start; if that throws, as it can when the context is not an
        // Activity, it retries with FLAG_ACTIVITY_NEW_TASK, and a second failure is only logged.
        try {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Throwable e1) {
            try {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e2) {
                AbLogger.d("jumpToSetting: " + e2.getMessage());
            }
        }
    }


    public static boolean isNotificationListenerGranted(Context context) {
        // From API 23 the answer is whether NotificationManager reports notification policy access
        // as granted; only older releases read the enabled_notification_listeners setting and
        // match the package name as a substring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.isNotificationPolicyAccessGranted();
        }

        try {
            String services = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(services) && services.contains(context.getPackageName())) {
                return true;
            }
        } catch (Throwable throwable) {
            AbLogger.d("permission check: " + throwable.getMessage());
        }
        return false;
    }

    public static void requestNotificationListenerPermission(Activity activity) {
        try {
            Intent intent;
            // API 22 and up open the notification listener settings; older releases fall back to
            // the accessibility settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                activity.startActivity(intent);
            } catch (Exception e2) {
                AbLogger.d("permission error: " + e.getMessage());
            }
            e.printStackTrace();
        }
    }


    /**
     * check app usage permission
     */
    public static boolean checkAppUsagePermission(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return false;
        }
        long time = System.currentTimeMillis();
        // Looks back one hour (1000 * 60 * 60 = 3,600,000 ms) with daily buckets; any returned
        // entry counts as granted, so an empty result for any reason reads as not granted.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60 * 60, time);
        return stats.size() != 0;
    }


    /**
     * request app usage permission dialog
     */
    public static void requestAppUsagePermission(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AbLogger.d(e.getLocalizedMessage());
        }
    }

    /**
     * check float window permission
     */
    public static boolean checkFloatWindowPermission(Context context) {
        // Delegates to the EasyFloat library's overlay permission check.
        return PermissionUtils.checkPermission(context);
    }

    /**
     * request float window permission dialog
     */
    public static void requestFloatWindowPermission(Activity context) {
        // On Xiaomi, the first number parsed from the MIUI version name picks the screen, with 0
        // when nothing was parsed; 12 and above open the MIUI app manager, and lower versions open
        // the general settings. Other vendors go through EasyFloat's request, whose result is
        // ignored.
        if (VendorHelper.isXiaomi()) {
            List<Integer> list = VendorHelper.getVersionCodeByVersionName(VendorHelper.getMIUIVersionName());
            int miuiVersionCode = 0;
            if (list.size() > 0) {
                miuiVersionCode = list.get(0);
            }
            if (miuiVersionCode >= 12) {
                openFloatWindowSetting(context);
            } else {
                openXiaomiSetting(context);
            }
        } else {
            PermissionUtils.requestPermission(context, new OnPermissionResult() {
                @Override
                public void permissionResult(boolean isOpen) {
                }
            });
        }
    }


    /**
     * check vpn service permission
     */
    public static boolean checkVpnPermission(Context context) {
        // VpnService.prepare returns null once the user has already consented for this app, so
        // null means granted.
        return VpnService.prepare(context) == null;
    }

    /**
     * Request code for the VPN consent dialog; the caller's onActivityResult sees the answer under
     * this value.
     */
    public static final int REQUEST_VPN_PERMISSION_ONLY = 0x02;

    /**
     * request vpn service permission dialog
     */
    public static void requestVpnPermission(Activity context) {
        Intent intent = VpnService.prepare(context);
        // A non-null intent is the consent dialog to show; null means consent already exists, so
        // the "enabled" flag is stored in the default shared preferences at once.
        if (intent != null) {
            LayoutInflater.from(context);
            context.startActivityForResult(intent, REQUEST_VPN_PERMISSION_ONLY);

        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enabled", true)
                    .apply();
        }
    }

    /**
     * check start by device admin deleteMode
     */
    public static boolean checkDeviceAdminPermission(Context context) {
        // Granted when the AbDeviceAdminReceiver component is an active device administrator.
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(context, AbDeviceAdminReceiver.class);
        return policyManager.isAdminActive(adminReceiver);
    }

    /**
     * request start by device admin deleteMode
     */
    public static void requestDeviceAdminPermission(Activity context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getApplicationContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(context, AbDeviceAdminReceiver.class);
        // Opens the system add-device-admin screen for that receiver, with the app's
        // device_admin_description string as the explanation; launch failures are not caught here.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getString(R.string.device_admin_description));
        context.startActivity(intent);
    }

    public static void openVivoSetting(Activity context) {
        // Does nothing on non-Vivo devices; otherwise opens this app's details page.
        if (!VendorHelper.isVIVO()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // These flags let the details screen start in its own task and keep it out of the back
            // stack and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void openXiaomiSetting(Activity context) {
        if (!VendorHelper.isXiaomi()) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Opens the general system settings screen; any launch failure is swallowed.
            intent.setAction("android.settings.SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    public static void openFloatWindowSetting(Activity context) {
        if (!VendorHelper.isXiaomi()) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Launches the MIUI security center's app manager by explicit class; if that app or
            // activity is missing, the exception is swallowed.
            intent.setClassName("com.miui.securitycenter", "com.miui.appmanager.AppManagerMainActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    public static void openHuaweiSetting(Activity context) {
        if (!VendorHelper.isHuawei()) {
            return;
        }
        // Tries three screens in order, each only after the previous launch throws: the Huawei
        // startup manager list, then the older boot-start screen, then the launch activity of the
        // Honor system manager package; if all three fail, nothing happens.
        try {
            showActivity(context, "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            try {
                showActivity(context, "com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            } catch (Exception e2) {
                try {
                    showActivity(context, "com.hihonor.systemmanager");
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * show activity
     */
    private static void showActivity(Activity context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        context.startActivity(intent);
    }

    /**
     * show activity
     */
    private static void showActivity(Activity context, String packageName) {
        // Opens whatever activity the package declares as its launch entry.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

}
