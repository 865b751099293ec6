/*
 * Fields follow the event table's columns, spelling rec_dayofweek and rec_dayofmonth without the
 * underscore. They lack role_id and last_completed_date and add apps and is_complete, which the
 * table has no column for. Calendar nests Day entries, and each Day holds that day's schedules.
 */
package cn.com.garrivik.abdatabase.model;

import java.util.ArrayList;

/**
 * An event of the kid's calendar as the server sends it (times in seconds; event_type 1001 is a
 * course, whose apps are fetched separately).
 */
public class Schedule {
    public int id;
    public int event_type;
    public String title;
    public int datetime_type;
    public long datetime_start;
    public long datetime_end;
    public long datetime;
    public int recurring_type;
    public int rec_dayofweek;
    public int rec_dayofmonth;
    public ArrayList<String> apps;
    public int is_complete;
    public long recurring_start_time;
    public long recurring_end_time;

    /** The calendar answer: one entry per day, each with its schedules. */
    public static class Calendar {
        public ArrayList<Day> events;
    }

    public static class Day {
        public ArrayList<Schedule> schedule;
    }
}
