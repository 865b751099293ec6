/*
 * Holds a schedule entry for one role. eventsBySchedule4Role converts server Schedule objects
 * through eventBySchedule, and isTodayEvent then uses the recurrence settings to decide whether an
 * entry applies on a given day. Weekly and monthly matches compare against the day of week and day
 * of month that TimeUtils derives from the time.
 */
package cn.com.garrivik.abdatabase.entity.devicecontrol;

import cn.com.garrivik.abdatabase.helper.TimeUtils;
import cn.com.garrivik.abdatabase.model.Schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {
    public int id;

    public int roleId;

    public int eventType;

    public String title;

    public int datetimeType;

    public long datetimeStart;

    public long datetimeEnd;

    public long datetime;

    public int recurringType;

    public int recDayOfWeek;

    public int recDayOfMonth;

    public long recurringEndTime;

    public long recurringStartTime;

    public long lastCompletedDate;

    public ArrayList<String> apps;

    public Event() {
    }

    /**
     * now is in epoch seconds, as the server's datetime is. Any recurringType outside 1–4 yields false. A one-time event matches only on the calendar
     * day of datetime; a daily event always matches.
     */
    public boolean isTodayEvent(long now) {
        boolean isToday = false;
        // recurring type: 1 one-time, 2 daily, 3 weekly, 4 monthly
        if (recurringType == 1) {
            isToday = TimeUtils.isSameDay(now, datetime);
        } else if (recurringType == 2) {
            isToday = true;
        } else if (recurringType == 3) {
            // Seconds are scaled by 1000 because Date takes milliseconds, e.g. now 86400 becomes
            // 86400000.
            isToday = (TimeUtils.getDayOfWeek(new Date(now * 1000)) == recDayOfWeek);
        } else if (recurringType == 4) {
            isToday = (TimeUtils.getDayOfMonth(new Date(now * 1000)) == recDayOfMonth);
        }

        return isToday;
    }


    public static List<Event> eventsBySchedule4Role(int roleId, List<Schedule> schedules, long lastComplete) {
        final List<Event> events = new ArrayList<>();
        // A null schedule list yields an empty list; each schedule gives exactly one Event, in the
        // same order.
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                events.add(Event.eventBySchedule(roleId, schedule, lastComplete));
            }
        }
        return events;
    }

    /**
     * The event keeps the schedule's own id, so the row key comes from the server; the apps list
     * reference is shared with the schedule, not copied.
     */
    private static Event eventBySchedule(final int roleId, final Schedule schedule, long lastComplete) {
        Event event = new Event();
        event.roleId = roleId;
        event.id = schedule.id;
        event.eventType = schedule.event_type;
        event.title = schedule.title;
        event.datetimeType = schedule.datetime_type;
        event.datetimeStart = schedule.datetime_start;
        event.datetimeEnd = schedule.datetime_end;
        event.datetime = schedule.datetime;
        event.recurringType = schedule.recurring_type;
        event.recDayOfWeek = schedule.rec_dayofweek;
        event.recDayOfMonth = schedule.rec_dayofmonth;
        event.apps = schedule.apps;
        // Only an is_complete of 1 records lastComplete; any other value clears it to 0.
        if (schedule.is_complete == 1) {
            event.lastCompletedDate = lastComplete;
        } else {
            event.lastCompletedDate = 0;
        }
        // server sends seconds, stored as milliseconds
        event.recurringStartTime = schedule.recurring_start_time * 1000L;
        // Unlike these two, datetime, datetimeStart and datetimeEnd are copied unscaled, so
        // isTodayEvent compares datetime with now in the server's seconds.
        event.recurringEndTime = schedule.recurring_end_time * 1000L;
        return event;

    }
}
