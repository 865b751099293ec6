/*
 * Mirrors lock-screen schedules for one role. initPlansFromServer converts a list of model
 * LockScreenPlan objects through initPlanByServerPlan, and serverPlan turns a stored plan into a
 * KidsSetting.LockScreenPlan. The two mappings copy the same nine fields, so a field added in one
 * direction must also be added in the other.
 */
package cn.com.garrivik.abdatabase.entity.devicecontrol;

import cn.com.garrivik.abdatabase.model.LockScreenPlan;
import cn.com.garrivik.abvpnservice.KidsSetting;

import java.util.ArrayList;
import java.util.List;

public class ScreenLockPlan {
    public int id;

    public int roleId;

    public int datetimeType;

    public int crossDayTime;

    public long datetimeStart;

    public long datetimeEnd;

    public int recurringType;

    public int recDayOfWeek;

    public int recDayOfMonth;

    public long recurringEndTime;

    public long recurringStartTime;

    public ScreenLockPlan() {
    }

    public static ArrayList<ScreenLockPlan> initPlansFromServer(int roleId, final List<LockScreenPlan> serverPlans) {
        final ArrayList<ScreenLockPlan> plans = new ArrayList<>();
        // serverPlans must be non-null; an empty list gives an empty result, and each input yields
        // one plan.
        for (LockScreenPlan serverPlan : serverPlans) {
            plans.add(ScreenLockPlan.initPlanByServerPlan(roleId, serverPlan));
        }
        return plans;
    }

    private static ScreenLockPlan initPlanByServerPlan(int roleId, final LockScreenPlan serverPlan) {
        ScreenLockPlan plan = new ScreenLockPlan();
        // id is not set and stays 0, and the recurring times are copied without the factor of 1000
        // that Event applies.
        plan.roleId = roleId;
        plan.datetimeType = serverPlan.datetime_type;
        plan.crossDayTime = serverPlan.cross_day_time;
        plan.datetimeStart = serverPlan.datetime_start;
        plan.datetimeEnd = serverPlan.datetime_end;
        plan.recurringType = serverPlan.recurring_type;
        plan.recDayOfWeek = serverPlan.rec_dayofweek;
        plan.recDayOfMonth = serverPlan.rec_dayofmonth;
        plan.recurringStartTime = serverPlan.recurring_start_time;
        plan.recurringEndTime = serverPlan.recurring_end_time;
        return plan;
    }

    /**
     * Builds a fresh object on each call; the plan's id and roleId are not carried over.
     */
    public KidsSetting.LockScreenPlan serverPlan() {
        KidsSetting.LockScreenPlan serverPlan = new KidsSetting.LockScreenPlan();
        serverPlan.datetime_type = datetimeType;
        serverPlan.cross_day_time = crossDayTime;
        serverPlan.datetime_start = datetimeStart;
        serverPlan.datetime_end = datetimeEnd;
        serverPlan.recurring_type = recurringType;
        serverPlan.rec_dayofweek = recDayOfWeek;
        serverPlan.rec_dayofmonth = recDayOfMonth;
        serverPlan.recurring_start_time = recurringStartTime;
        serverPlan.recurring_end_time = recurringEndTime;
        return serverPlan;
    }
}
