/*
 * Drives the six full-screen lock windows (setting, temporary, time-interval, time-limit,
 * eye-protect and course) as one state machine over a single Context. Each lock method only shows
 * its window when it is not already up. When the window is already up, it just sends the user back
 * to the launcher if they opened a settings package. Each unlock method closes its window and then
 * calls stopAudioWhenNoLock, so the focus audio started by four of the lock methods keeps playing
 * until the last of those four windows is gone. showEyeProtectWindowByType picks the one lock that
 * applies on each pass and clears the others first. The temporary lock also mirrors its state to a
 * remote data provider keyed by the app group's roleId.
 */
package cn.com.garrivik.aiananas.kid.keepalive.receiver;

import android.content.Context;

import cn.com.garrivik.abdatabase.helper.TimeUtils;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abudid.ApplicationInfo;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.abcontentprovider.DataProviderHelper;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.audio.FocusAudioPlayer;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.CourseLockWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.EyeProtectWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.FloatWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.SettingLockWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.TempLockWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.TimeIntervalLockWindow;
import cn.com.garrivik.aiananas.kid.keepalive.floatwindow.TimeLimitExceededWindow;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockScreenSetting;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.guard.PlayTimeRecorder;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.log.AbLogger;

public class FloatWindowManager {
    private Context context;
    /**
     * Chosen once in the constructor, this picks which of the two DataProviderHelper classes
     * receives the remote temp-lock flag.
     */
    private boolean isForeignApp = false;

    /**
     * Every window instance is created once and reused, so a window's isLocked answer is the state
     * that all lock and unlock calls share.
     */
    private SettingLockWindow settingLockWindow = new SettingLockWindow();
    private TempLockWindow tempLockWindow = new TempLockWindow();
    private TimeIntervalLockWindow timeIntervalLockWindow = new TimeIntervalLockWindow();
    private TimeLimitExceededWindow timeLimitExceededWindow = new TimeLimitExceededWindow();
    private EyeProtectWindow eyeProtectWindow = new EyeProtectWindow();
    private CourseLockWindow courseLockWindow = new CourseLockWindow();

    public FloatWindowManager(Context context) {
        this.context = context;
        this.isForeignApp = BizCache.isForeignApplicationVersion(context);
    }

    /**
     * 设置密码锁
     *
     */
    public void unlockSetting() {
        settingLockWindow.unlock(context);
    }

    public void lockSetting() {
        // Three cases: the window is down and the setting lock is on, so it is shown unless a
        // temporary unlock for settings is active; the window is already up, so the launcher is
        // reopened; or the setting lock is off, so nothing happens.
        if (!settingLockWindow.isLocked() && Utils.settingLocked(context)) {
            if(!LockTimeIntervalRecorder.isTempUnlock4Setting(context)){
                settingLockWindow
                        .show(context,
                                new SettingLockWindow.SettingLockWindowListener() {
                                    @Override
                                    public void onClose(boolean isTempUnlock) {
                                        if (isTempUnlock) {
                                            // The temporary unlock is only recorded when the
                                            // window reports isTempUnlock; a plain close records
                                            // nothing, so the next pass over a settings package
                                            // shows the window again.
                                            LockTimeIntervalRecorder
                                                    .tempUnlock4Setting(context, 2);
                                        }
                                    }
                                });
            }
        } else if (!LockTimeIntervalRecorder.isTempUnlock4Setting(context)
                && Utils.settingLocked(context)) {
            FloatWindow.openLauncher(context);
        }
    }

    public boolean isSettingLocked() {
        return settingLockWindow.isLocked();
    }

    /**
     * 锁屏锁定
     *
     */
    public void lockTempLock(final boolean isAutoLock, String currentPackage) {
        // A window that is already up and an active temporary unlock both skip showing it. In both
        // cases the else branch can still push a settings package back to the launcher.
        boolean isTempUnlock = LockTimeIntervalRecorder
                .isTempUnlock4TempLockWindow(context);
        if (!tempLockWindow.isLocked() && !isTempUnlock) {

            FocusAudioPlayer.getInstance(context).play();

            tempLockWindow
                    .show(context,
                            isAutoLock,
                            new TempLockWindow.TempLockWindowListener() {
                                @Override
                                public void onClose(boolean isTempUnlock) {
                                    if (isTempUnlock) {
                                        LockTimeIntervalRecorder.tempUnlock4TempLockWindow(
                                                context, 2);
                                    }
                                    // Every close, temporary or not, goes through unlockTempLock,
                                    // so the remote flag is cleared and the audio check runs.
                                    unlockTempLock();
                                }
                            });

            // The remote flag is written after the window is shown. When there is no app info or
            // roleId, the window still shows but nothing is mirrored. A failing remote call is
            // only logged and does not undo the lock.
            ApplicationInfo appInfo = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
            if (appInfo != null && appInfo.roleId != null) {
                try {
                    if(!isForeignApp){
                        DataProviderHelper.remoteSetCurrentDeviceTempLocked(context, appInfo.roleId,true);
                    }else {
                        com.garrivik.aiananas.abcontentprovider.DataProviderHelper.remoteSetCurrentDeviceTempLocked(context, appInfo.roleId,true);
                    }
                } catch (Exception e) {
                    AbLogger.e(e.getLocalizedMessage());
                }
            }
        } else if (currentPackage != null
                && ScreenLockManager.isSetting(currentPackage)) {
            // 不允许进入系统设置
            FloatWindow.openLauncher(context.getApplicationContext());
        }
    }

    /**
     * The remote flag is cleared on every call, even when the window was not up.
     * showEyeProtectWindowByType calls this on most passes, so each of those passes makes the
     * remote write.
     */
    public void unlockTempLock() {
        try{
            ApplicationInfo appInfo = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
            if (appInfo != null && appInfo.roleId != null) {
                if(!isForeignApp){
                    DataProviderHelper.remoteSetCurrentDeviceTempLocked(context, appInfo.roleId,false);
                }else {
                    com.garrivik.aiananas.abcontentprovider.DataProviderHelper.remoteSetCurrentDeviceTempLocked(context, appInfo.roleId,false);
                }
            }
        }catch (Exception e){
            AbLogger.e(e.getLocalizedMessage());
        }
        // The window is closed after the remote write, so a failed write, which is caught above,
        // never keeps the window up.
        tempLockWindow.unlock(context);
        stopAudioWhenNoLock();
    }

    public boolean isTempLock() {
        return tempLockWindow.isLocked();
    }

    /**
     * 超时锁定
     *
     */
    public void lockPlayOverTime(String currentPackage) {
        if (!timeLimitExceededWindow.isLocked()) {

            FocusAudioPlayer.getInstance(context).play();

            String pre = context.getString(R.string.screen_time_limit_1);
            String suffix = context.getString(R.string.screen_time_limit_2);
            // The two halves are joined with no separator, so any spacing has to live in the
            // string resources.
            String text = pre + suffix;
            timeLimitExceededWindow.show(context, text,
                    new TimeLimitExceededWindow.TimeLimitExceededWindowListener() {
                        @Override
                        public void onClose() {
                            try {
                                // Closing subtracts 120 from the recorded play time before
                                // clearing every window. This lets the next
                                // PlayTimeRecorder.isOverPlayTime check come out differently. Any
                                // exception stops the remaining unlocks and is swallowed.
                                PlayTimeRecorder.minusPlayTime(context,
                                        120L);

                                unlockTempLock();
                                unlockSetting();
                                unlockTimeInterval();
                                unlockPlayOverTime();
                                resetEyeProtect();
                                unlockEyeProtect();
                            } catch (Exception e) {

                            }
                        }
                    });
        } else if (currentPackage != null
                && ScreenLockManager.isSetting(currentPackage)) {
            // 不允许进入系统设置
            FloatWindow.openLauncher(context.getApplicationContext());
        }
    }

    public void unlockPlayOverTime() {
        timeLimitExceededWindow.unlock(context);
        stopAudioWhenNoLock();
    }

    public boolean isLockPlayOverTime() {
        return timeLimitExceededWindow.isLocked();
    }

    /**
     * 时间段锁定
     *
     */
    public void lockTimeInterval(String currentPackage) {
        if (!timeIntervalLockWindow.isLocked()) {

            FocusAudioPlayer.getInstance(context).play();

            // The current plan is used without a null check, so this must only be reached while
            // LockTimeIntervalRecorder.inLockPlan holds, as in showEyeProtectWindowByType.
            LockTimeIntervalRecorder.LockTimeInterval lockPlan = LockTimeIntervalRecorder
                    .currentLockPlan(context);
            String fromTime = TimeUtils
                    .timeIntervalFormat(lockPlan.start);
            String toTime = TimeUtils
                    .timeIntervalFormat(lockPlan.stop);
            String explain = "";
            // When crossDayTime is 1, the text takes a third suffix resource after the end time.
            // Any other value uses two different resources and ends at toTime.
            if (lockPlan.crossDayTime == 1) {
                String before = context.getString(R.string.lock_screen_plan_1);
                String middle = context.getString(R.string.lock_screen_plan_2);
                String suffix = context.getString(R.string.lock_screen_plan_3);
                explain = before + fromTime + middle + toTime + suffix;
            } else {
                String before = context.getString(R.string.lock_screen_plan_4);
                String middle = context.getString(R.string.lock_screen_plan_5);
                explain = before + fromTime + middle + toTime;
            }

            timeIntervalLockWindow.show(context, explain,
                    new TimeIntervalLockWindow.TimeIntervalLockWindowListener() {
                        @Override
                        public void onClose() {
                            try {
                                unlockTempLock();
                                unlockSetting();
                                // The temporary unlock for the plan is recorded before the
                                // interval window closes. This keeps inLockPlan from re-showing it
                                // on the next pass.
                                LockTimeIntervalRecorder
                                        .tempUnlock4ScreenPlan(context, 2);
                                unlockTimeInterval();
                                resetEyeProtect();
                                unlockEyeProtect();
                            } catch (Exception e) {
                            }
                        }
                    });
        } else if (currentPackage != null
                && ScreenLockManager.isSetting(currentPackage)) {
            // 不允许进入系统设置
            FloatWindow.openLauncher(context.getApplicationContext());
        }
    }

    public void unlockTimeInterval() {
        timeIntervalLockWindow.unlock(context);
        stopAudioWhenNoLock();
    }

    public boolean isLockTimeInterval() {
        return timeIntervalLockWindow.isLocked();
    }

    /**
     * 护眼锁定
     *
     */
    public void lockEyeProtect(String currentPackage) {
        if (!eyeProtectWindow.isLocked()) {

            FocusAudioPlayer.getInstance(context).play();

            // The countdown is read from LockScreenSetting once, when the window is shown. Later
            // changes reach the window only through updateCountdown.
            eyeProtectWindow
                    .show(context, LockScreenSetting.sharedInstance(context)
                                    .getUnlockCountdown(),
                            new EyeProtectWindow.EyeProtectWindowListener() {
                                @Override
                                public void onClose() {
                                    try {
                                        // The eye-protect counters are reset before the window
                                        // closes, so the next eye-protect period starts from zero.
                                        resetEyeProtect();
                                        unlockEyeProtect();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                    );
        } else if (currentPackage != null
                && ScreenLockManager.isSetting(currentPackage)) {
            // 不允许进入系统设置
            FloatWindow.openLauncher(context.getApplicationContext());
        }
    }

    public void unlockEyeProtect() {
        eyeProtectWindow.unlock(context);
        stopAudioWhenNoLock();
    }

    /**
     * The lock audio stops once no window that plays it is up: a pass unlocks the windows that are
     * not due while another one stays.
     */
    private void stopAudioWhenNoLock() {
        if (!isTempLock() && !isLockTimeInterval() && !isLockPlayOverTime() && !isLockEyeProtect()) {
            FocusAudioPlayer.getInstance(context).stop();
        }
    }

    public boolean isLockEyeProtect() {
        return eyeProtectWindow.isLocked();
    }

    /**
     * The course lock plays no audio and does not appear in stopAudioWhenNoLock.
     */
    public void lockCourse(String currentPackage) {
        if (!courseLockWindow.isLocked()) {
            courseLockWindow.show(context, new CourseLockWindow.CourseLockWindowListener() {
                @Override
                public void onClose() {
                    // The unlock deadline is in seconds. For example, if defaultCourseTempUnlock
                    // were 600, a close at second 1000 would store 1600.
                    long nowTs = DeviceControlManager.currentMillis() / 1000;
                    long tempUnlockTs = nowTs + LockScreenSetting.defaultCourseTempUnlock;
                    Utils.setCourseTempUnlockTs(context, tempUnlockTs);
                    courseLockWindow.unlock(context);
                }
            });
        } else if (currentPackage != null && ScreenLockManager.isSetting(currentPackage)) {
            // 不允许进入系统设置
            FloatWindow.openLauncher(context.getApplicationContext());
        }
    }

    public void unlockCourse() {
        courseLockWindow.unlock(context);
    }

    public boolean isLockCourse() {
        return courseLockWindow.isLocked();
    }

    /**
     * Priority runs from play-time overrun, to the lock plan, to a temporary lock, to eye
     * protection. Each branch unlocks the other three before locking its own, so only one of these
     * windows stays up. A temporary lock that is neither auto nor manual unlock changes nothing.
     */
    public void showEyeProtectWindowByType(String currentPackage) {
        if (PlayTimeRecorder.isOverPlayTime(context)) {
            unlockTempLock();
            unlockEyeProtect();
            unlockSetting();
            unlockTimeInterval();

            lockPlayOverTime(currentPackage);

        } else if (LockTimeIntervalRecorder.inLockPlan(context)) {
            unlockTempLock();
            unlockEyeProtect();
            unlockSetting();
            unlockPlayOverTime();

            // 时间段锁
            lockTimeInterval(currentPackage);
        } else if (Utils.isTempLock(context)) {
            if (Utils.isAutoUnlock(context)) {
                unlockEyeProtect();
                unlockSetting();
                unlockPlayOverTime();
                unlockTimeInterval();

                // 倒计时自动开锁
                lockTempLock(true, currentPackage);
            } else if (Utils.isManualUnlock(context)) {
                unlockEyeProtect();
                unlockSetting();
                unlockPlayOverTime();
                unlockTimeInterval();

                // 手动开锁
                lockTempLock(false, currentPackage);
            }
        } else {
            unlockTempLock();
            unlockSetting();
            unlockPlayOverTime();
            unlockTimeInterval();
            // 护眼锁
            lockEyeProtect(currentPackage);
        }
    }

    /**
     * Each window that is up is switched to its closeable state with showClose. Windows that are
     * down go through their full unlock path, which also clears the remote flag and the audio. Any
     * exception ends the pass silently.
     */
    public void idleEyeProtect() {
        try {
            if (eyeProtectWindow != null) {
                eyeProtectWindow.showClose();
            } else {
                unlockEyeProtect();
            }
            if (tempLockWindow.isLocked()) {
                tempLockWindow.showClose();
            } else {
                unlockTempLock();
            }
            if (timeLimitExceededWindow.isLocked()) {
                timeLimitExceededWindow.showClose();
            } else {
                unlockPlayOverTime();
            }
            if (timeIntervalLockWindow.isLocked()) {
                timeIntervalLockWindow.showClose();
            } else {
                unlockTimeInterval();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only the temporary and eye-protect windows carry a countdown. An exception in the first call
     * skips the second.
     */
    public void updateCountdown() {
        try {
            tempLockWindow.updateCountdown(context);
            eyeProtectWindow.updateCountdown(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void resetEyeProtect() {
        LockScreenSetting.sharedInstance(context).resetScreenOffSeconds(
                context);
        LockScreenSetting.sharedInstance(context).resetScreenOnSeconds(
                context);
        LockScreenSetting.sharedInstance(context).setScreenCountDown(
                context);
        // The eye-protect flag is copied from LockScreenSetting after the counters and countdown
        // are reset, so it reflects the fresh values.
        Utils.setLockEyeProtect(
                context,
                LockScreenSetting.sharedInstance(
                        context).isLockScreen(context));
    }

    /**
     * Unlike the audio check, this also counts the setting and course windows.
     */
    public boolean isScreenLocked(){
        return  isSettingLocked() ||
                isTempLock() ||
                isLockTimeInterval() ||
                isLockPlayOverTime() ||
                isLockEyeProtect() ||
                isLockCourse();
    }

    /**
     * Closes all six windows directly. Unlike the unlock methods, it does not write the remote
     * temp-lock flag or stop the audio.
     */
    public void clean() {
        settingLockWindow.unlock(context);
        tempLockWindow.unlock(context);
        timeIntervalLockWindow.unlock(context);
        timeLimitExceededWindow.unlock(context);
        eyeProtectWindow.unlock(context);
        courseLockWindow.unlock(context);
    }
}
