/*
 * Stores lock-screen schedules and three temporary-unlock deadlines in one private
 * SharedPreferences file, and answers whether the present moment falls inside a stored lock
 * interval. setPlan filters incoming plans by their active window and by today's weekday or day of
 * month, then saves the survivors as JSON; getPlan reads that list back for inLockPlan and
 * currentLockPlan. Those two compare the seconds elapsed since the start of today against each
 * interval. The tempUnlock methods write deadlines in epoch seconds as now plus minutes times 60,
 * and the matching checks count as unlocked while now has not passed them. Because setPlan filters
 * by the date on which it runs, the stored list holds only plans that matched that day.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.garrivik.abdatabase.helper.TimeUtils;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

public class LockTimeIntervalRecorder {
    /**
     * Name of the preferences file that holds every key below; the other four strings are keys
     * inside it.
     */
    private static String pref_id = "pref_lock_time_interval_recorder";
    private static String pref_lock_screen_plan = "pref_lock_time_interval_lock_screen_plan";
    private static String pref_temp_unlock_screen_plan_ts = "pref_lock_time_interval_temp_unlock_screen_plan_ts";
    private static String pref_temp_unlock_setting_ts = "pref_lock_time_interval_temp_unlock_setting_ts";
    private static String pref_temp_unlock_temp_lock_window_ts = "pref_lock_time_interval_temp_unlock_temp_lock_window_ts";

    /**
     * Returns false while the screen-plan unlock deadline has not passed, otherwise true if any
     * stored interval contains the current second of the day. A stored deadline of 0 (never set)
     * is always in the past.
     */
    static public boolean inLockPlan(Context context) {
        long ts = getTempUnlock4ScreenPlanTs(context);
        long now = DeviceControlManager.currentMillis() / 1000;
        // Falls through only once now is strictly past the deadline, so the exact deadline second
        // still counts as unlocked.
        if (now > ts) {
        } else {
            return false;
        }
        ArrayList<LockTimeInterval> intervals = getPlan(context);
        if (intervals.size() > 0) {
            // Current epoch seconds minus TimeUtils.startOfDayTs; it is compared against 86400
            // below, so it is used as seconds into today.
            long time_now = now - TimeUtils.startOfDayTs(new Date(DeviceControlManager.currentMillis()));
            for (LockTimeInterval interval : intervals) {
                // Same-day interval, inclusive at both ends: with start 3600, stop 7200 and
                // time_now 5000, neither continue condition holds, so the method returns true.
                if (interval.crossDayTime == 0) {
                    if (interval.start > time_now || interval.stop < time_now) {
                        continue;
                    }
                    return true;
                } else {
                    // A cross-day interval is tested in two pieces, start to midnight and midnight
                    // to stop: with start 79200 and stop 25200, time_now 82800 matches here and
                    // time_now 3600 matches the check below.
                    if (interval.start <= time_now && 86400 > time_now) {
                        return true;
                    }
                    if (0 < time_now && interval.stop >= time_now) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same matching as inLockPlan but ignores the temporary unlock, returning the first
     * matching interval in stored order, or null if none matches.
     */
    static public LockTimeInterval currentLockPlan(Context context) {
        ArrayList<LockTimeInterval> intervals = getPlan(context);
        if (intervals.size() > 0) {
            long time_now = DeviceControlManager.currentMillis() / 1000
                    - TimeUtils.startOfDayTs(new Date(DeviceControlManager.currentMillis()));
            for (LockTimeInterval interval : intervals) {
                if (interval.crossDayTime == 0) {
                    if (interval.start > time_now || interval.stop < time_now) {
                        continue;
                    }
                    return interval;
                } else {
                    if (interval.start <= time_now && 86400 > time_now) {
                        return interval;
                    }
                    if (0 < time_now && interval.stop >= time_now) {
                        return interval;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the whole stored list rather than merging, so a plan left out of the argument is
     * dropped from storage.
     */
    static public void setPlan(Context context, ArrayList<KidsSetting.LockScreenPlan> plans) {
        SharedPreferences preferences = sharedPreferences(context);
        ArrayList<LockTimeInterval> intervals = new ArrayList<>();
        long now = DeviceControlManager.currentMillis() / 1000;
        for (KidsSetting.LockScreenPlan plan : plans) {
            // Keeps a plan only when now lies strictly between recurring_start_time and
            // recurring_end_time; equal seconds at either end are skipped.
            if (plan.recurring_start_time < now
                    && plan.recurring_end_time > now) {
            } else {
                continue;
            }
            int cross_day_time = 0;
            // cross_day_time is honoured only for datetime_type 2; every other type is stored as
            // 0, which the readers treat as a same-day interval.
            if (plan.datetime_type == 2) {
                cross_day_time = plan.cross_day_time;
            }
            // Types 1 and 2 are added unconditionally and in the same way; any recurring_type
            // other than 1 to 4 adds nothing.
            if (plan.recurring_type == 1) {
                intervals.add(
                        new LockTimeInterval(plan.datetime_start, plan.datetime_end, cross_day_time)
                );
            } else if (plan.recurring_type == 2) {
                intervals.add(
                        new LockTimeInterval(plan.datetime_start, plan.datetime_end, cross_day_time)
                );
            } else if (plan.recurring_type == 3/*RECURRING_TYPE_WEEK*/) {
                // Today's weekday from TimeUtils must use the same numbering as rec_dayofweek for
                // a weekly plan to be stored.
                int day_of_week = TimeUtils.getDayOfWeek(new Date(
                        DeviceControlManager.currentMillis()));
                if (day_of_week == plan.rec_dayofweek) {
                    intervals.add(
                            new LockTimeInterval(plan.datetime_start, plan.datetime_end, cross_day_time)
                    );
                }
            } else if (plan.recurring_type == 4/*RECURRING_TYPE_MONTH*/) {
                int day_of_month = TimeUtils.getDayOfMonth(new Date(
                        DeviceControlManager.currentMillis()));
                if (day_of_month == plan.rec_dayofmonth) {
                    intervals.add(
                            new LockTimeInterval(plan.datetime_start, plan.datetime_end, cross_day_time)
                    );
                }
            }
        }
        // commit writes synchronously, so a getPlan that follows sees the new list.
        String json = GsonUtil.toJson(intervals);
        preferences.edit().putString(pref_lock_screen_plan, json).commit();
    }

    /**
     * With now at 1000 and minute 15, the deadline is 1900, and inLockPlan returns false until now
     * exceeds 1900.
     */
    static public void tempUnlock4ScreenPlan(Context context, long minute) {
        setTempUnlock4ScreenPlanTs(context,
                DeviceControlManager.currentMillis() / 1000 + minute * 60);
    }

    /**
     * The "[]" default and the null check both yield an empty list, so callers can call size()
     * without a null test.
     */
    static public ArrayList<LockTimeInterval> getPlan(Context context) {
        SharedPreferences preferences = sharedPreferences(context);
        String json = preferences.getString(pref_lock_screen_plan, "[]");
        ArrayList<LockTimeInterval> ret = GsonUtil
                .fromJson(json, new TypeToken<ArrayList<LockTimeInterval>>() {
                }.getType());
        if (ret == null) {
            return new ArrayList<>();
        }
        return ret;
    }

    /**
     * Every accessor opens the same file, so all plans and deadlines share one store.
     */
    static private SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(pref_id, Context.MODE_PRIVATE);
    }

    /**
     * Stores the deadline as given, in epoch seconds, overwriting any earlier value.
     */
    static public void setTempUnlock4ScreenPlanTs(Context context, long second) {
        SharedPreferences preferences = sharedPreferences(context);
        preferences.edit().putLong(pref_temp_unlock_screen_plan_ts, second).commit();
    }

    static private long getTempUnlock4ScreenPlanTs(Context context) {
        SharedPreferences preferences = sharedPreferences(context);
        return preferences.getLong(pref_temp_unlock_screen_plan_ts, 0);
    }

    static public void tempUnlock4Setting(Context context, long minute) {
        setTempUnlock4SettingTs(context,
                DeviceControlManager.currentMillis() / 1000 + minute * 60);
    }

    /**
     * True only while now is strictly before the deadline, so at the exact deadline second this
     * returns false, whereas inLockPlan still treats that second as unlocked.
     */
    static public boolean isTempUnlock4Setting(Context context) {
        long ts = getTempUnlock4SettingTs(context);
        return DeviceControlManager.currentMillis() / 1000 - ts < 0;
    }

    static public void setTempUnlock4SettingTs(Context context, long second) {
        SharedPreferences preferences = sharedPreferences(context);
        preferences.edit().putLong(pref_temp_unlock_setting_ts, second).commit();
    }

    static private long getTempUnlock4SettingTs(Context context) {
        SharedPreferences preferences = sharedPreferences(context);
        return preferences.getLong(pref_temp_unlock_setting_ts, 0);
    }

    //临时解锁锁屏按钮，开放按钮展示时间
    static public void tempUnlock4TempLockWindow(Context context, long minute) {
        setTempUnlock4TempLockWindowTs(context,
                DeviceControlManager.currentMillis() / 1000 + minute * 60);
    }

    /**
     * True only while now is strictly before the stored deadline; an unset deadline reads as 0,
     * which yields false.
     */
    static public boolean isTempUnlock4TempLockWindow(Context context) {
        long ts = getTempUnlock4TempLockWindowTs(context);
        return DeviceControlManager.currentMillis() / 1000 - ts < 0;
    }

    static public void setTempUnlock4TempLockWindowTs(Context context, long second) {
        SharedPreferences preferences = sharedPreferences(context);
        preferences.edit().putLong(pref_temp_unlock_temp_lock_window_ts, second).commit();
    }

    static private long getTempUnlock4TempLockWindowTs(Context context) {
        SharedPreferences preferences = sharedPreferences(context);
        return preferences.getLong(pref_temp_unlock_temp_lock_window_ts, 0);
    }

    /**
     * One stored lock interval: start and stop are seconds into the day, and a nonzero
     * crossDayTime means the interval runs past midnight. Gson stores the fields under their
     * names, so renaming one breaks JSON that was saved earlier.
     */
    static public class LockTimeInterval {
        public long start;
        public long stop;
        public int crossDayTime;

        public LockTimeInterval(long start, long stop, int crossDayTime) {
            this.start = start;
            this.stop = stop;
            this.crossDayTime = crossDayTime;
        }
    }
}
