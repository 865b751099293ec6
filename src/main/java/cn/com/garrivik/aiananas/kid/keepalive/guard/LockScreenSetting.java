/*
 * Counts continuous screen-on seconds and rest seconds, one per countSecond call, and answers
 * whether a lock window is due. The counters live in the pref_lock_screen_setting preferences and
 * are written with commit. isLockScreen reads them and also asks LockTimeIntervalRecorder and
 * PlayTimeRecorder. setScreenCountDown stores the rest length, which getUnlockCountdown later
 * returns.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;

/**
 * Eye-protect timing of the current kid role: continuous screen-on seconds against the role's
 * continuous-use limit (Role.continueOnlineTime), and the rest the eye-protect window counts down
 * (Role.protectEyeTime), both in seconds. The counters are kept in preferences.
 */
public class LockScreenSetting {
    /** Seconds the course lock stays away after its close button. */
    public static long defaultCourseTempUnlock = 5 * 60;

    private static String pref_id = "pref_lock_screen_setting";
    private static String SCREEN_ON_SECONDS = "screen_on_seconds";
    private static String SCREEN_OFF_SECONDS = "screen_off_seconds";
    private static String UNLOCK_COUNTDOWN = "unlock_countdown";

    /**
     * Holds the application context, which only getUnlockCountdown uses; the other methods use the
     * context they are passed.
     */
    private static LockScreenSetting instance;

    private Context context;

    private LockScreenSetting(Context context) {
        this.context = context;
    }

    public static synchronized LockScreenSetting sharedInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenSetting(context.getApplicationContext());
        }
        return instance;
    }

    public void resetScreenOffSeconds(Context context) {
        preferences(context).edit().putLong(SCREEN_OFF_SECONDS, 0).commit();
    }

    public void resetScreenOnSeconds(Context context) {
        preferences(context).edit().putLong(SCREEN_ON_SECONDS, 0).commit();
    }

    /**
     * Restarts the rest countdown at the role's eye-protect time.
     */
    public void setScreenCountDown(Context context) {
        Role role = PlayTimeRecorder.currentRole(context);
        // A null role gives 0; otherwise the role's protectEyeTime is narrowed to int.
        int countdown = role == null ? 0 : (int) role.protectEyeTime;
        preferences(context).edit().putInt(UNLOCK_COUNTDOWN, countdown).commit();
    }

    /**
     * Counts one second: of use while the screen is on and the continuous-use limit is not
     * reached (a break shorter than the rest does not count), of rest otherwise. When the limit is
     * reached the rest countdown starts; a full rest starts both counts over. A role without a
     * limit or a rest time counts nothing.
     */
    public void countSecond(Context context, Role role, boolean screenOn) {
        // Example with a limit of 3600 and a rest of 300. Each screen-on second raises on, from 0
        // up to 3600, and clears off; when on reaches 3600 the countdown is set to 300. Every
        // later second, screen on or off, raises off, and at 300 both counters go back to 0. A
        // screen-off second before the limit raises off without touching on, so only a break of
        // 300 seconds clears on.
        if (role == null || role.continueOnlineTime <= 0 || role.protectEyeTime <= 0) {
            return;
        }
        long on = preferences(context).getLong(SCREEN_ON_SECONDS, 0);
        long off = preferences(context).getLong(SCREEN_OFF_SECONDS, 0);
        if (screenOn && on < role.continueOnlineTime) {
            on++;
            off = 0;
            if (on == role.continueOnlineTime) {
                setScreenCountDown(context);
            }
        } else if (++off >= role.protectEyeTime) {
            on = 0;
            off = 0;
        }
        // Both counters are written in one commit, so the next call reads the updated values.
        preferences(context).edit().putLong(SCREEN_ON_SECONDS, on).putLong(SCREEN_OFF_SECONDS, off).commit();
    }

    /**
     * True when one of the windows of the eye-protect lock is due: the screen has been on for the
     * role's continuous-use limit and the rest after it is not over, a lock plan is in force, or
     * the day's play time is over.
     */
    public boolean isLockScreen(Context context) {
        return isLockScreen(context, PlayTimeRecorder.currentRole(context));
    }

    /**
     * isLockScreen for the kid's role as the caller has it (null without one).
     */
    public boolean isLockScreen(Context context, Role role) {
        // These two checks run first, so a lock plan or spent play time locks the screen even with
        // a null role or a role that has no eye-protect limit.
        if (LockTimeIntervalRecorder.inLockPlan(context) || PlayTimeRecorder.isOverPlayTime(context, role)) {
            return true;
        }
        if (role == null || role.continueOnlineTime <= 0 || role.protectEyeTime <= 0) {
            return false;
        }
        long screenOn = preferences(context).getLong(SCREEN_ON_SECONDS, 0);
        long screenOff = preferences(context).getLong(SCREEN_OFF_SECONDS, 0);
        // With a limit of 3600 and a rest of 300, on at 3600 and off at 120 locks. An off of 300
        // is never kept, since countSecond resets both counters at that point.
        return screenOn >= role.continueOnlineTime && screenOff < role.protectEyeTime;
    }

    /**
     * Seconds the eye-protect window counts down.
     */
    public int getUnlockCountdown() {
        return preferences(context).getInt(UNLOCK_COUNTDOWN, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(pref_id, Context.MODE_PRIVATE);
    }
}
