package cn.com.garrivik.abdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.abdatabase.entity.devicecontrol.BlackList;
import cn.com.garrivik.abdatabase.entity.devicecontrol.Event;
import cn.com.garrivik.abdatabase.helper.TimeHelper;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.testing.Cloud;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlManagerTest {

    /**
     * Canned answers for role 7's sync requests. The entries with is_android 0 are expected to be
     * dropped, the second schedule repeats event 11, and event 12 has a type other than 1001, so
     * each entry exercises a filter checked in the first test.
     */
    private static final String RULES = "{\"kid\": {"
            + "\"GET /v1/role/7/event\": {\"events\": [{\"schedule\": ["
            + "  {\"id\": 11, \"event_type\": 1001, \"title\": \"数学课\", \"recurring_type\": 2, \"recurring_start_time\": 32400, \"recurring_end_time\": 36000},"
            + "  {\"id\": 12, \"event_type\": 1, \"title\": \"跳绳\", \"recurring_type\": 2}]},"
            + "  {\"schedule\": [{\"id\": 11, \"event_type\": 1001, \"recurring_type\": 2}]}]},"
            + "\"GET /v1/event/11/appstore\": [{\"id\": 1, \"name\": \"网课\", \"package\": \"com.example.course\", \"is_android\": 1},"
            + "  {\"id\": 2, \"name\": \"网课 iOS\", \"package\": \"com.example.ios\", \"is_android\": 0}],"
            + "\"GET /v1/role/7/event/lockscreen/plan\": [{\"datetime_type\": 1, \"recurring_type\": 2, \"recurring_start_time\": 79200, \"recurring_end_time\": 25200}],"
            + "\"GET /v1/kid/role/7/appstore/rule\": ["
            + "  {\"id\": 1, \"action\": 1, \"appstore\": {\"name\": \"词典\", \"package\": \"com.example.white\", \"is_android\": 1}},"
            + "  {\"id\": 2, \"action\": 2, \"appstore\": {\"name\": \"游戏\", \"package\": \"com.example.black\", \"is_android\": 1}},"
            + "  {\"id\": 3, \"action\": 1, \"appstore\": {\"name\": \"iOS\", \"package\": \"com.example.ipad\", \"is_android\": 0}}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private DeviceControlManager manager;

    @Before
    public void kidWithItsCloud() throws Exception {
        cloud = Cloud.start();
        BizCache.setEnv(context, Cloud.natsUrl(), Cloud.httpUrl(), "", "");
        BizCache.setAppId(context, "kid-app");
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());
        UUIDManager.getInstance().setKidsUUID(context, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(context, "aiananasKidsAppGroup", "vkey-7");
    }

    @After
    public void stop() throws Exception {
        manager.releaseManager();
        cloud.stop();
    }

    /**
     * Runs one syncData pass and blocks until its completion callback fires; the assertion fails
     * the test unless Cloud.await hands back the true the callback set, so a sync that never
     * finishes is not mistaken for empty tables.
     */
    private void sync() throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        manager.syncData(() -> done.set(true));
        assertEquals(true, Cloud.await(done));
    }

    /**
     * Joins the package names in list order with single spaces; an empty list gives an empty
     * string, so one assertEquals checks both the names and their count.
     */
    private static String packages(List<BlackList> lists) {
        StringBuilder names = new StringBuilder();
        for (BlackList list : lists) {
            names.append(list.packageName).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void aSyncLandsTheKidsRulesAsRowsForItsRole() throws Exception {
        cloud.load(RULES);
        manager = new DeviceControlManager(context, false);

        sync();

        // Rule action 1 lands in the white list and action 2 in the black list; the rule with
        // is_android 0 is dropped, so each list holds exactly one name.
        assertEquals("com.example.white", packages(manager.whiteListsForRole(7)));
        assertEquals("com.example.black", packages(manager.blackListsForRole(7)));
        assertEquals(1, manager.screenLockPlansForRole(7).size());
        // The lock plan's start time is stored as sent, without any unit change.
        assertEquals(79200, manager.screenLockPlansForRole(7).get(0).recurringStartTime);
        // Event 12 has another type and the second schedule repeats id 11, so exactly one course
        // is expected.
        List<Event> courses = manager.todayEventsByType(7, 1001);
        assertEquals(1, courses.size());
        assertEquals("数学课", courses.get(0).title);
        // Unlike the lock plan, the event's start time comes back as the sent 32400 multiplied by
        // 1000.
        assertEquals(32400000, courses.get(0).recurringStartTime);
        // Only the is_android 1 app of event 11 is attached to the course; the other app's package
        // is left out.
        assertEquals(Arrays.asList("com.example.course"), courses.get(0).apps);
        // Rows are scoped by role, so role 8 sees none of role 7's rules.
        assertEquals(0, manager.whiteListsForRole(8).size());
        assertEquals(AbCrypto.sha1("vkey-7"), cloud.received.get("GET /v1/role/7/event").get("skey").getAsString());
    }

    @Test
    public void theClockFollowsTheServersDateHeader() throws Exception {
        manager = new DeviceControlManager(context, false);
        // Before any time sync, the static clock reports the invalid sentinel rather than device
        // time.
        assertEquals(TimeHelper.INVALID_SERVER_TS, DeviceControlManager.currentMillis());

        manager.syncServerTime();

        assertTrue(Math.abs(DeviceControlManager.currentMillis() - System.currentTimeMillis()) < 5000);
        // A fresh manager after release still reports the synced time, so the value outlives the
        // instance that fetched it.
        manager.releaseManager();
        manager = new DeviceControlManager(context, false);
        assertTrue(Math.abs(DeviceControlManager.currentMillis() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void aRefusedKidEndsTheSyncAndStoresNothing() throws Exception {
        // The event list is answered with a 401 envelope whose data is empty.
        cloud.load("{\"kid\": {\"GET /v1/role/7/event\": {\"ret_code\": 401, \"ret_msg\": \"unauthorized\", \"data\": \"\"}}}");
        manager = new DeviceControlManager(context, false);

        // The sync still calls back even though it ends early.
        sync();

        // The lock-plan request is never sent, showing that the sync stopped at the refusal.
        assertFalse(cloud.received.containsKey("GET /v1/role/7/event/lockscreen/plan"));
        assertEquals(0, manager.screenLockPlansForRole(7).size());
    }

    @Test
    public void withoutAnAppIdTheNetworkIsNotFreed() {
        // Overrides the app id that @Before stored with an empty one.
        BizCache.setAppId(context, "");
        manager = new DeviceControlManager(context, false);

        // With no app id, the status manager keeps networking disabled.
        assertFalse(manager.getStatusManager().networkEnable());
    }

    @Test
    public void stepsThatFailOrGoUnansweredAreSkipped() throws Exception {
        cloud.load(RULES);
        // Removing these routes leaves those requests unanswered, while the rule routes from RULES
        // stay in place.
        cloud.kid.remove("GET /v1/role/7/event/lockscreen/plan");
        cloud.kid.remove("GET /v1/event/11/appstore");
        // Replaces the event list with two courses, of which only course 13 has an app route.
        cloud.load("{\"kid\": {\"GET /v1/role/7/event\": {\"events\": [{\"schedule\": ["
                + "  {\"id\": 11, \"event_type\": 1001, \"title\": \"数学课\", \"recurring_type\": 2},"
                + "  {\"id\": 13, \"event_type\": 1001, \"title\": \"英语课\", \"recurring_type\": 2}]}]},"
                + "\"GET /v1/event/13/appstore\": [{\"id\": 3, \"name\": \"英语\", \"package\": \"com.example.english\", \"is_android\": 1}]}}");
        manager = new DeviceControlManager(context, false);

        sync();

        // The unanswered lock-plan request leaves no plan, but the rule step still runs.
        assertEquals(0, manager.screenLockPlansForRole(7).size());
        assertEquals("com.example.white", packages(manager.whiteListsForRole(7)));
        // the course whose apps went unanswered does not hold up the next one
        List<Event> courses = manager.todayEventsByType(7, 1001);
        assertEquals(2, courses.size());
        // Row order is not asserted, so the course is picked by its id.
        Event english = courses.get(0).id == 13 ? courses.get(0) : courses.get(1);
        assertEquals(Arrays.asList("com.example.english"), english.apps);

        manager.releaseManager();
        BizCache.setAppId(context, "kid-app-2");
        cloud.stop();
        manager = new DeviceControlManager(context, false);

        sync();

        // After the unanswered sync under the new app id, role 7's white list reads empty.
        assertEquals(0, manager.whiteListsForRole(7).size());
        cloud = Cloud.start();
    }
}
