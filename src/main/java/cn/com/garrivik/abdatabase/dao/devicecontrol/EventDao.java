/*
 * Declares blocking event reads and writes; both date queries keep rows whose datetime_end is 0 or
 * not before the given time.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;

import java.util.List;

/**
 * A role's events (schedules); their apps are in event_app. Implemented by EventDao_Impl.
 */
public interface EventDao {
    void insert(Event... events);

    void delete(Event... events);

    void update(Event... events);

    void removeEventsForKid(int roleId);

    /** The role's events not yet over at nowMillis (recurrence is checked by Event.isTodayEvent). */
    List<Event> eventsForKidAtDate(int roleId, long nowMillis);

    /**
     * Adds the condition event_type equal to type on top of that same filter.
     */
    List<Event> eventsForKidAtDateByType(int roleId, long nowMillis, int type);
}
