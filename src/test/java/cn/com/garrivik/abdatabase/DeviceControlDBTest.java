/*
 * Robolectric tests of the device-control database. Each test gets a fresh DeviceControlDB built
 * on the Robolectric application, which is closed after the test. Rows are inserted through the
 * DAOs, and the tests check what the per-role queries return and remove. The event helper fills
 * only id, role, type, end time and recurringType 2.
 */
package cn.com.garrivik.abdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;
import cn.com.garrivik.abdatabase.entity.devicecontrol.EventApp;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Role;
import cn.com.garrivik.abdatabase.entity.devicecontrol.ScreenLockPlan;
import cn.com.garrivik.abdatabase.helper.TimeUtils;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlDBTest {

    /**
     * JUnit creates a new test instance for every method, so this opens one "kid-app" database per
     * test.
     */
    private final DeviceControlDB db = DeviceControlDB.createDB(RuntimeEnvironment.getApplication(), "kid-app");

    @After
    public void close() {
        db.close();
    }

    private static Event event(int id, int roleId, int type, long end) {
        Event event = new Event();
        event.id = id;
        event.roleId = roleId;
        event.eventType = type;
        // Every helper event uses recurringType 2 unless a test overrides it, as the weekly test
        // does with 3.
        event.recurringType = 2;
        event.datetimeEnd = end;
        return event;
    }

    @Test
    public void rulesAreReadPerRole() {
        Role role = new Role();
        role.id = 7;
        // Only role 7 is stored, so the lookup of role 8 below must return null.
        db.roleDao().insert(role);
        BlackList white = new BlackList();
        white.roleId = 7;
        white.packageName = "com.example.white";
        // The test expects this whiteList 1 row to be returned by blackListForKid for role 7.
        white.whiteList = 1;
        BlackList other = new BlackList();
        other.roleId = 8;
        other.packageName = "com.example.other";
        // The role-8 row survives the role-7 removal, which is why one app remains afterwards.
        db.blackListDao().insert(white, other);
        ScreenLockPlan plan = new ScreenLockPlan();
        plan.roleId = 7;
        // The same object is inserted twice and two plans are expected, so the two rows must end
        // up with separate keys.
        db.screenLockPlanDao().insert(plan, plan);

        assertEquals(7, db.roleDao().roleById(7).id);
        assertNull(db.roleDao().roleById(8));
        assertEquals("com.example.white", db.blackListDao().blackListForKid(7).get(0).packageName);
        assertEquals(1, db.blackListDao().blackListForKid(7).size());
        db.blackListDao().removeBlackListForKid(7);
        assertEquals(1, db.blackListDao().allBlackListApps().size());
        assertEquals(2, db.screenLockPlanDao().screenLockPlansForKid(7).size());
        db.screenLockPlanDao().removePlansForKid(7);
        // Both plans belong to role 7, so removing that role's plans leaves none in the table.
        assertEquals(0, db.screenLockPlanDao().allScreenLockPlans().size());
    }

    @Test
    public void eventsOfADateAreReadByTypeWithTheirApps() {
        // A fixed epoch time in milliseconds keeps the test off the real clock. The queries take
        // milliseconds, while datetimeEnd is set in seconds.
        long now = 1_800_000_000_000L;
        db.eventDao().insert(event(11, 7, 1001, 0));
        // Ends 60 s before now (1,799,999,940 s), so it must drop out of both date queries.
        db.eventDao().insert(event(12, 7, 1001, now / 1000 - 60));
        // Type 1 is left out of the 1001 query but counts in the untyped one.
        db.eventDao().insert(event(13, 7, 1, 0));
        // Role 8 checks that another child's event is never mixed in.
        db.eventDao().insert(event(14, 8, 1001, 0));
        EventApp app = new EventApp();
        app.eventId = 11;
        app.packageName = "com.example.course";
        db.eventAppDao().insert(app);

        // Of events 11 to 14, only event 11 is role 7, type 1001 and not ended. These asserts
        // treat an end of 0 as open.
        List<Event> courses = db.eventDao().eventsForKidAtDateByType(7, now, 1001);

        assertEquals(1, courses.size());
        assertEquals(11, courses.get(0).id);
        // Events 11 and 13 remain: event 12 has ended, and event 14 belongs to role 8.
        assertEquals(2, db.eventDao().eventsForKidAtDate(7, now).size());
        assertEquals("com.example.course", db.eventAppDao().eventAppsForEvent(11).get(0).packageName);
        db.eventDao().removeEventsForKid(7);
        // Removal takes every event of role 7, whatever its type or end.
        assertEquals(0, db.eventDao().eventsForKidAtDate(7, now).size());
    }

    @Test
    public void aWeeklyEventIsTodaysOnlyOnItsWeekday() {
        long nowSeconds = 1_800_000_000L;
        Event weekly = event(15, 7, 1, 0);
        weekly.recurringType = 3;
        // The weekday comes from the same instant the check uses, so the test holds on whatever
        // date it runs.
        weekly.recDayOfWeek = TimeUtils.getDayOfWeek(new Date(nowSeconds * 1000));

        assertTrue(weekly.isTodayEvent(nowSeconds));
        // 86400 s is one day later, a different weekday, so the event must not count as today's.
        assertFalse(weekly.isTodayEvent(nowSeconds + 86400));
    }
}
