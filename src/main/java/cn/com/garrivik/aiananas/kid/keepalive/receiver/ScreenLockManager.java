/*
 * Runs one lock check each time it is called with the current foreground package, and delegates
 * all window handling to a FloatWindowManager. The screen must be on for any lock handling. A call
 * or dialer app in front clears every lock. Otherwise the course lock is checked first. Then, only
 * when no course packages are set, the eye-protect and related locks or the idle path follow. The
 * settings-password and blacklist checks run in both cases. Locking also pauses the network
 * through NatsHelper, throttled by a paused flag and a timestamp.
 */
package cn.com.garrivik.aiananas.kid.keepalive.receiver;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abvpnservice.NetworkAccountingSession;
import cn.com.garrivik.aiananas.kid.keepalive.Tool;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.NatsHelper;
import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.util.List;

public class ScreenLockManager {
    private Context applicationContext;
    private List<String> dialerAppsPackages;
    /**
     * Guards against a check starting while another is still running. It is reset only after the
     * try block, and exceptions are caught inside it.
     */
    private boolean checking = false;
    private FloatWindowManager floatWindowManager;

    private static boolean guardByLauncher = true;
    /**
     * Set to true only by a successful pause. It is cleared on the idle path, so the next lock
     * pauses the network again.
     */
    private boolean networkHasBeenPaused = false;
    private long pauseNetworkTs = 0;
    private BlackListControlManager blackListControlManager;

    public ScreenLockManager(Context context) {
        this.applicationContext = context;
        this.dialerAppsPackages = Tool.getPackagesOfDialerApps(context);
        floatWindowManager = new FloatWindowManager(context);
    }

    /**
     * 检查屏保
     */
    public void check(Context context, String currentPackage) {
        // A call that overlaps a running check is dropped, not queued.
        if (checking)
            return;
        checking = true;
        try {
            if (Utils.isScreenOn(applicationContext)) {
                boolean isCalling = isCallingApp(currentPackage);
                if (isCalling) {
                    onPhoneCall();
                } else {
                    checkLockScreen(context, currentPackage);
                }
            }
            // The countdowns are updated even when the screen is off or a call app is in front.
            floatWindowManager.updateCountdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checking = false;
    }

    private void checkLockScreen(Context context, String currentPackage) {
        List<String> coursePackages = Utils.getCoursePackageNames(applicationContext);
        boolean needLockCourse = Utils.needLockCourse(applicationContext, currentPackage, coursePackages);
        if (needLockCourse) {
            floatWindowManager.lockCourse(currentPackage);
            pauseNetwork();
            // While the course lock is due, the other locks and the blacklist are not checked this
            // pass.
            return;
        } else {
            floatWindowManager.unlockCourse();
        }
        // The eye-protect locks and the package-installer handling apply only when no course
        // packages are set.
        if (coursePackages.size() == 0) {
            if (Utils.eyeProtectLocked(applicationContext)) {
                floatWindowManager
                        .showEyeProtectWindowByType(currentPackage);

                // 护眼锁定后断网
                pauseNetwork();
            } else {
                networkHasBeenPaused = false;

                floatWindowManager.idleEyeProtect();

                killPackageInstaller(context, currentPackage);

                if (currentPackage != null) {
                    if (isSetting(currentPackage)) {
                        // 密码锁
                        floatWindowManager.lockSetting();
                    }

                    if (blackListControlManager != null)
                        blackListControlManager.checkBlacklist(currentPackage, coursePackages);
                }
            }
        } else {
            if (currentPackage != null) {
                if (isSetting(currentPackage)) {
                    floatWindowManager.lockSetting();
                }

                if (blackListControlManager != null)
                    blackListControlManager.checkBlacklist(currentPackage, coursePackages);
            }
        }
    }


    /**
     * 通话中不进行屏锁处理
     */
    private void onPhoneCall() {
        if (floatWindowManager.isTempLock())
            floatWindowManager.unlockTempLock();
        if (floatWindowManager.isLockCourse())
            floatWindowManager.unlockCourse();
        if (floatWindowManager.isSettingLocked())
            floatWindowManager.unlockSetting();
        if (floatWindowManager.isLockEyeProtect())
            floatWindowManager.unlockEyeProtect();
        if (floatWindowManager.isLockTimeInterval())
            floatWindowManager.unlockTimeInterval();
        if (floatWindowManager.isLockPlayOverTime())
            floatWindowManager.unlockPlayOverTime();
    }

    private boolean isCallingApp(String currentPackage) {
        if (currentPackage == null) {
            return false;
        }
        // Any package containing this substring counts as an in-call screen. The dialer list is
        // only read at construction, so dialer apps installed later are not matched.
        if (currentPackage.contains("android.incallui")) {
            return true;
        }
        boolean isCallingApp = false;
        for (int i = 0; i < dialerAppsPackages.size(); i++) {
            if (dialerAppsPackages
                    .get(i)
                    .equalsIgnoreCase(currentPackage)) {
                isCallingApp = true;
                break;
            }
        }
        return isCallingApp;
    }

    /**
     * 断网
     */
    public void pauseNetwork() {
        final long current = DeviceControlManager.currentMillis() / 1000;
        // An attempt needs more than 10 seconds since the last result and no successful pause so
        // far. For example, a failure at second 100 blocks calls at 105 and lets one through at
        // 111.
        if (current - pauseNetworkTs > 10
                && !networkHasBeenPaused) {
            NatsHelper natsHelper = new NatsHelper(applicationContext);
            natsHelper.pauseNetwork(new NatsHelper.NatsHelperCallback() {
                @Override
                public void onSuccess(ResponseMessage msg) {
                    networkHasBeenPaused = true;
                    pauseNetworkTs = current;
                    // The accounting session id is cleared only when the pause succeeds.
                    NetworkAccountingSession.setSessionId(applicationContext, null);
                }

                @Override
                public void onFailed(boolean isAuthError) {
                    networkHasBeenPaused = false;
                    pauseNetworkTs = current;
                }
            });
        }
    }

    private void killPackageInstaller(Context context, String currentPackage) {
        // Acts only on OPPO devices, for this installer package, and outside parent mode.
        if (VendorHelper.isOPPO() && currentPackage.equalsIgnoreCase("com.android.packageinstaller")) {
            if (!BizCache.isParentMode(applicationContext)) {
                try {

                    String kidPackageName = Utils.getKidAppPackage(context);
                    Intent launchIntent = applicationContext
                            .getPackageManager()
                            .getLaunchIntentForPackage(kidPackageName);
                    // A missing launch intent or a failed start is only logged, and the installer
                    // is still killed and the screen still locked.
                    launchIntent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    applicationContext.startActivity(launchIntent);
                } catch (Exception e) {
                    Log.d(Utils.LOG_TAG, e.getLocalizedMessage());
                }

                PackageManager packageManager = applicationContext.getPackageManager();
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
                ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
                for (ApplicationInfo applicationInfo : packages) {
                    if (applicationInfo.packageName.equals("com.android.packageinstaller")) {
                        activityManager.killBackgroundProcesses(applicationInfo.packageName);
                    }
                }
                // lockNow is skipped when the screen is off. Its SecurityException, raised when
                // the app is not a device admin, is caught and printed.
                lockScreen();
            }
        }
    }

    private void lockScreen() {
        if (Utils.isScreenOn(applicationContext)) {
            DevicePolicyManager policyManager = (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            try {
                policyManager.lockNow();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so FloatWindowManager can share the same settings-package test.
     */
    public static boolean isSetting(String currentPackage) {
        return Tool.settingPackages.contains(currentPackage);
    }

    public  boolean isScreenLocked(){
        return floatWindowManager.isScreenLocked();
    }
    public void clean() {
        floatWindowManager.clean();
    }

    public void setBlackListControlManager(BlackListControlManager blackListControlManager) {
        this.blackListControlManager = blackListControlManager;
    }
}
