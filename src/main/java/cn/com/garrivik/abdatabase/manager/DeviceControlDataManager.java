/*
 * Stores and reads the device-control data kept in a per-app `DeviceControlDB`: configuration,
 * roles, the server time, screen-lock plans, app black and white lists, and scheduled events with
 * their apps. `init` must run before anything else, because every other method reads the `db`
 * field and the role and event methods also use `timeHelper`. Configuration and server time are
 * each kept as at most one row: writes replace extra rows and reads prune them. Per-role plans,
 * app rules and events are replaced wholesale: rows for the role are removed, then the newly built
 * ones are inserted. Event reads filter by the helper's clock in seconds.
 */
package cn.com.garrivik.abdatabase.manager;

import android.content.Context;

import cn.com.garrivik.abdatabase.DeviceControlDB;
import cn.com.garrivik.abdatabase.dao.ConfigurationDao;
import cn.com.garrivik.abdatabase.dao.ServerTimeDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.BlackListDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventAppDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.EventDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.RoleDao;
import cn.com.garrivik.abdatabase.dao.devicecontrol.ScreenLockPlanDao;
import cn.com.garrivik.abdatabase.entity.Configuration;
import cn.com.garrivik.abdatabase.entity.ServerTime;
import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;
import cn.com.garrivik.abdatabase.entity.devicecontrol.EventApp;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;
import cn.com.garrivik.abdatabase.entity.devicecontrol.ScreenLockPlan;
import cn.com.garrivik.abdatabase.helper.TimeHelper;
import cn.com.garrivik.abdatabase.model.AppRule;
import cn.com.garrivik.abdatabase.model.LockScreenPlan;
import cn.com.garrivik.abdatabase.model.Schedule;
import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.abvpnservice.VipService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceControlDataManager {

    private DeviceControlDB db;
    private TimeHelper timeHelper;

    public void init(Context context, String appId) {
        // The database must be opened before `getServerTime` runs on the next line, since that
        // method reads the `db` field; with no stored row the helper is built with null.
        db = DeviceControlDB.createDB(context, appId);
        timeHelper = new TimeHelper(getServerTime(), new TimeHelper.TimeSyncListener() {
            @Override
            public void needSync(long serverTimestamp, long elapsedRealtime, long absOffsetCurrent) {
                updateServerTime(serverTimestamp, elapsedRealtime);
                timeHelper.setTime(getServerTime());
            }
        });
    }

    public void release() {
        db.close();
    }

    public TimeHelper getTimeHelper() {
        return timeHelper;
    }

    /**
     * Keeps the configuration table at one row. With no rows it inserts a new one, with one row it
     * updates that row in place, and with two or more it deletes them all and inserts a single
     * fresh row.
     */
    public void updateConfiguration(KidsSetting kidsSetting, VipService vipService) {
        ConfigurationDao configurationDao = db.configurationDao();

        List<Configuration> configs = configurationDao.configurations();
        if (configs == null || configs.size() == 0) {
            configurationDao.insert(Configuration.newConfiguration(kidsSetting, vipService));
        } else if (configs.size() == 1) {
            Configuration config = configs.get(0);
            Configuration.updateConfiguration(config, kidsSetting, vipService);
            configurationDao.update(config);
        } else {
            for (Configuration config : configs) {
                configurationDao.delete(config);
            }
            configurationDao.insert(Configuration.newConfiguration(kidsSetting, vipService));
        }
    }

    /**
     * Returns null when nothing is stored. When several rows exist, it deletes all but the last
     * one in query order and returns that one; for example, with 3 rows it deletes indexes 0 and 1
     * and returns index 2.
     */
    public Configuration getConfiguration() {
        ConfigurationDao configurationDao = db.configurationDao();

        List<Configuration> configs = configurationDao.configurations();
        if (configs == null || configs.size() == 0) {
            return null;
        } else if (configs.size() == 1) {
            return configs.get(0);
        } else {
            for (int index = 0; index < configs.size() - 1; index++) {
                Configuration config = configs.get(index);
                configurationDao.delete(config);
            }
            return configs.get(configs.size() - 1);
        }
    }

    /**
     * Inserts the role if its id is absent and updates it otherwise; both paths stamp it with the
     * helper's current time, not the system clock.
     */
    public void updateRole(int roleId, KidsSetting kidsSetting) {
        RoleDao roleDao = db.roleDao();

        Role role = roleDao.roleById(roleId);
        if (role == null) {
            roleDao.insert(Role.genRoleByServer(roleId, kidsSetting, timeHelper.currentMillis()));
        } else {
            Role.updateRoleByServer(role, kidsSetting, timeHelper.currentMillis());
            roleDao.update(role);
        }
    }

    public Role roleById(int roleId) {
        RoleDao roleDao = db.roleDao();
        return roleDao.roleById(roleId);
    }

    /**
     * Uses the same one-row rule as `updateConfiguration`; a null list and an empty list are
     * handled alike by inserting a new row.
     */
    public void updateServerTime(long serverTimestamp, long elapsedRealtime) {
        ServerTimeDao serverTimeDao = db.serverTimeDao();

        List<ServerTime> serverTimes = serverTimeDao.allServerTimes();
        if (serverTimes == null) {
            serverTimeDao.insert(ServerTime.newServerTime(elapsedRealtime, serverTimestamp));
        } else if (serverTimes.size() == 0) {
            serverTimeDao.insert(ServerTime.newServerTime(elapsedRealtime, serverTimestamp));
        } else if (serverTimes.size() == 1) {
            ServerTime serverTime = serverTimes.get(0);
            serverTime.serverTimestamp = serverTimestamp;
            serverTime.elapsedRealtime = elapsedRealtime;
            serverTimeDao.update(serverTime);
        } else {
            for (ServerTime serverTime : serverTimes) {
                serverTimeDao.delete(serverTime);
            }
            serverTimeDao.insert(ServerTime.newServerTime(elapsedRealtime, serverTimestamp));
        }
    }

    /**
     * Called from `init` and from the sync callback to give `TimeHelper` its reference point;
     * duplicate rows are pruned to the last one, as in `getConfiguration`.
     */
    private ServerTime getServerTime() {
        ServerTimeDao serverTimeDao = db.serverTimeDao();

        List<ServerTime> serverTimes = serverTimeDao.allServerTimes();
        if (serverTimes == null || serverTimes.size() == 0) {
            return null;
        } else if (serverTimes.size() == 1) {
            return serverTimes.get(0);
        } else {
            for (int index = 0; index < serverTimes.size() - 1; index++) {
                ServerTime serverTime = serverTimes.get(index);
                serverTimeDao.delete(serverTime);
            }
            return serverTimes.get(serverTimes.size() - 1);
        }
    }

    /**
     * Replaces, not merges: every stored plan for the role is removed before the plans built from
     * the given list are inserted.
     */
    public void updateScreenLockPlan4Role(int roleId, List<LockScreenPlan> plans) {
        ScreenLockPlanDao dao = db.screenLockPlanDao();

        dao.removePlansForKid(roleId);

        Iterator<ScreenLockPlan> iterator = ScreenLockPlan.initPlansFromServer(roleId, plans).iterator();
        while (iterator.hasNext()) {
            dao.insert(iterator.next());
        }
    }

    public List<ScreenLockPlan> screenLockPlansForRole(int roleId) {
        ScreenLockPlanDao dao = db.screenLockPlanDao();

        // Never returns null, so callers can iterate the result directly.
        List<ScreenLockPlan> plans = dao.screenLockPlansForKid(roleId);
        if (plans != null) {
            return plans;
        }
        return new ArrayList<>();
    }

    public void updateBlackList4Role(int roleId, List<AppRule> appRules) {
        BlackListDao dao = db.blackListDao();

        // The removal runs even when `appRules` is null, so passing null clears the role's rules.
        dao.removeBlackListForKid(roleId);

        if (appRules != null) {
            Iterator<BlackList> iterator = BlackList.initBlacklistByAppRules(roleId, appRules).iterator();
            while (iterator.hasNext()) {
                dao.insert(iterator.next());
            }
        }
    }

    // action 2: blacklist
    public List<BlackList> blacklist4Role(int roleId) {
        return appRules4RoleByAction(roleId, 2);
    }

    // action 1: whitelist
    public List<BlackList> whitelist4Role(int roleId) {
        return appRules4RoleByAction(roleId, 1);
    }

    /**
     * Builds a new list of the role's rows whose `whiteList` value equals `action`, so the result
     * is empty, not null, when nothing matches or the query returns null.
     */
    private List<BlackList> appRules4RoleByAction(int roleId, int action) {
        BlackListDao blackListDao = db.blackListDao();

        List<BlackList> lists = blackListDao.blackListForKid(roleId);
        ArrayList<BlackList> blackLists = new ArrayList<>();
        if (lists != null) {
            for (BlackList blackList : lists) {
                if (blackList.whiteList == action) {
                    blackLists.add(blackList);
                }
            }
        }
        return blackLists;
    }

    /**
     * Each event's app rows are written right after that event is inserted, keyed by `event.id`; a
     * null schedule list only clears the role's events.
     */
    public void updateEvents4Role(int roleId, ArrayList<Schedule> schedules) {
        EventDao eventDao = db.eventDao();

        eventDao.removeEventsForKid(roleId);

        if (schedules != null) {
            for (Event event : Event.eventsBySchedule4Role(roleId, schedules, timeHelper.currentMillis())) {
                eventDao.insert(event);
                updateEventsApps(event);
            }
        }
    }

    /**
     * Clears any app rows already stored under this event id before inserting, so running this
     * twice for one event leaves one set of rows.
     */
    private void updateEventsApps(Event event) {
        if (event != null) {
            EventAppDao eventAppDao = db.eventAppDao();

            eventAppDao.removeEventApps(event.id);

            if (event.apps != null) {
                ArrayList<EventApp> eventApps = EventApp.eventApps(event.id, event.apps);
                if (eventApps != null) {
                    for (EventApp eventApp : eventApps) {
                        eventAppDao.insert(eventApp);
                    }
                }
            }
        }
    }

    public List<Event> todayEvents4Role(int roleId) {
        EventDao eventDao = db.eventDao();

        ArrayList<Event> events = new ArrayList<>();
        // The query is narrowed by role and the current time in milliseconds, then each result is
        // checked again with `isTodayEvent`, which takes seconds.
        List<Event> eventList = eventDao.eventsForKidAtDate(roleId, timeHelper.currentMillis());
        if (eventList != null && eventList.size() > 0) {
            // Milliseconds are divided down to whole seconds, for example 5,250 ms gives 5.
            long now = timeHelper.currentMillis() / 1000;
            for (Event event : eventList) {
                if (event.isTodayEvent(now)) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Works like `todayEvents4Role` but also filters by type in the query, and fills `event.apps`
     * from the stored event-app rows; if that lookup returns null, `apps` is left as loaded.
     */
    public List<Event> todayEvents4RoleByType(int roleId, int type) {
        EventDao eventDao = db.eventDao();
        EventAppDao eventAppDao = db.eventAppDao();

        ArrayList<Event> events = new ArrayList<>();
        List<Event> eventList = eventDao.eventsForKidAtDateByType(roleId, timeHelper.currentMillis(), type);
        if (eventList != null && eventList.size() > 0) {
            long now = timeHelper.currentMillis() / 1000;
            for (Event event : eventList) {
                if (event.isTodayEvent(now)) {
                    List<EventApp> eventApps = eventAppDao.eventAppsForEvent(event.id);
                    if (eventApps != null) {
                        event.apps = EventApp.packages(eventApps);
                    }
                    events.add(event);
                }
            }
        }
        return events;
    }

}
