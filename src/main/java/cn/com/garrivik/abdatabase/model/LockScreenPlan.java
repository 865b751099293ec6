/*
 * Fields mirror the screen_lock_plan columns except id and role_id, with rec_dayofweek and
 * rec_dayofmonth spelled without their inner underscore.
 */
package cn.com.garrivik.abdatabase.model;

/**
 * A lock-screen plan as the server sends it.
 */
public class LockScreenPlan {
    public int datetime_type;
    public int cross_day_time;
    public long datetime_start;
    public long datetime_end;
    public int recurring_type;
    public int rec_dayofweek;
    public int rec_dayofmonth;
    public long recurring_start_time;
    public long recurring_end_time;
}
