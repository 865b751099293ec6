/*
 * Tests that VpnManager.setKidsSetting takes one JSON document of kid settings and spreads it to
 * the device-control database, the keepalive Utils preferences, the lock-plan recorder and the VPN
 * services. Each test goes through setKidsSetting, which builds a fresh VpnManager on the
 * Robolectric application and returns what the call put into an Answer. startedServices then
 * drains the shadow's queue of started service intents to show which of the app's services the
 * call launched.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.ABVpnService;
import cn.com.garrivik.abvpnservice.VPNMonitorService;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.testing.Answer;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest {

    /**
     * Both helpers use this one application, because the services the manager starts are recorded
     * on this instance's shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private Object setKidsSetting(String json) {
        Answer answer = new Answer();
        new VpnManager(new ReactApplicationContext(context)).setKidsSetting(json, answer);
        // Returns what the manager resolved or rejected: true on success in these tests, a string
        // beginning with the rejection code on bad input.
        return answer.get();
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Draining empties the queue, so a later call only sees services started since the last
        // one. Intents whose class lies outside the cn.com.garrivik prefix are skipped, so only
        // the app's own services are compared, in start order.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().startsWith("cn.com.garrivik")) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    @Test
    public void theKidsSettingsReachTheDatabaseTheGuardAndTheVpn() throws Exception {
        BizCache.setAppId(context, "kid-app");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        // In seconds, as the setting's timestamps are. The unlock time lies 600 s ahead, the first
        // eye task spans now, the second starts two hours ahead, and the lock plan's recurring
        // window reaches one day either side of now.
        long now = System.currentTimeMillis() / 1000;

        Object answer = setKidsSetting("{\"vpn_enable\": 1, \"vpn_package\": {\"permit\": [\"com.example.dict\"]},"
                + " \"switch_parent_passwd\": \"sha1-of-pin\", \"lock_screen_enable\": 1, \"unlock_screen_method\": 2,"
                + " \"unlock_screen_ts\": " + (now + 600) + ", \"max_play_time_day\": 120, \"voice_enable\": 1, \"service_type\": \"vip\","
                + " \"eye_task\": [{\"datetime_start\": " + (now - 60) + ", \"datetime_end\": " + (now + 3600) + ", \"packages\": [\"com.example.course\"]},"
                + "                {\"datetime_start\": " + (now + 7200) + ", \"datetime_end\": " + (now + 9000) + ", \"packages\": [\"com.example.later\"]}],"
                + " \"lockscreen_plan\": [{\"recurring_type\": 2, \"datetime_start\": 0, \"datetime_end\": 3600,"
                + "   \"recurring_start_time\": " + (now - 86400) + ", \"recurring_end_time\": " + (now + 86400) + "}]}");

        assertEquals(true, answer);
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        // max_play_time_day 120 is stored on role 7, set above, in seconds: 120 × 60 = 7200.
        assertEquals(120 * 60, data.roleById(7).maxPlayTimePerDay);
        assertEquals("vip", data.getConfiguration().serviceType);
        data.release();
        assertEquals("sha1-of-pin", Utils.getSwitchParentPassword(context));
        // Both flags must hold after lock_screen_enable 1 with the given unlock method and an
        // unlock time in the future.
        assertTrue(Utils.isTempLock(context) && Utils.isAutoUnlock(context));
        // Only the eye task whose window contains now gives its packages, so the later task's
        // package is left out.
        assertEquals(Arrays.asList("com.example.course"), Utils.getCoursePackageNames(context));
        assertEquals(1, LockTimeIntervalRecorder.getPlan(context).size());
        // The VPN is enabled, so both the VPN service and its monitor are expected, in that order.
        assertEquals(Arrays.asList(ABVpnService.class.getName(), VPNMonitorService.class.getName()), startedServices());
    }

    @Test
    public void vpnOffStopsTheVpnAndABadSettingIsRefused() {
        assertEquals(true, setKidsSetting("{\"vpn_enable\": 0, \"voice_enable\": 0}"));
        // With vpn_enable 0 the call still starts ABVpnService once but not the monitor.
        assertEquals(Arrays.asList(ABVpnService.class.getName()), startedServices());

        // Unparseable input is rejected rather than resolved, and the answer is the rejection
        // text, prefixed with code 10000.
        assertTrue(((String) setKidsSetting("not json")).startsWith("rejected 10000 "));
    }
}
