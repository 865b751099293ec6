/*
 * Declares blocking calls on event_app rows, which link to events by event id; removeEventApps and
 * eventAppsForEvent act on all rows of one event.
 */
package cn.com.garrivik.abdatabase.dao.devicecontrol;

import cn.com.garrivik.abdatabase.entity.devicecontrol.EventApp;

import java.util.List;

/**
 * The app packages of each event. Implemented by EventAppDao_Impl.
 */
public interface EventAppDao {
    void insert(EventApp... eventApps);

    void delete(EventApp... eventApps);

    void update(EventApp... eventApps);

    void removeEventApps(int eventId);

    List<EventApp> allEventApps();

    List<EventApp> eventAppsForEvent(int eventId);
}
