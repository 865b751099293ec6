package cn.com.garrivik.aiananas.kid.keepalive.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.Accessibility.AbAccessibilityService;
import cn.com.garrivik.aiananas.kid.keepalive.audio.FocusAudioPlayer;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ScreenAccountingSession;
import cn.com.garrivik.aiananas.kid.keepalive.guard.SwitchToParentHelper;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.testing.Cloud;
import cn.com.garrivik.testing.Phone;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GuardServicesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ServiceController<MonitorService> monitor;

    @After
    public void stopGuard() {
        if (monitor != null) {
            monitor.destroy();
        }
    }

    @Before
    public void kid() throws Exception {
        Phone.launcher(context);
        BizCache.setAppId(context, "kid-app");
        BizCache.setEnv(context, Cloud.natsUrl(), "", "", "");
        UUIDManager.getInstance().setKidsUUID(context, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(context, "aiananasKidsAppGroup", "vkey-7");
    }

    private boolean shows(int viewId) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(viewId) != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private static void serverClock(Application context) {
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        data.updateServerTime(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        data.release();
    }

    @Test
    public void theAccessibilityServiceLocksSettingsWhileTheGuardRuns() {
        Utils.setLockSetting(context, true);
        ActivityManager.RunningAppProcessInfo kidProcess = new ActivityManager.RunningAppProcessInfo();
        kidProcess.processName = context.getPackageName();
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(java.util.Arrays.asList(kidProcess));
        monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");

        Robolectric.buildService(AbAccessibilityService.class).create().get().onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(R.id.btn_unlock_setting_back));
    }

    @Test
    public void theNotificationListenerSetsTheClockFromTheServerAndBindsTheGuard() throws Exception {
        CloudStandIn cloud = Cloud.start();
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());

        AbNotificationListenerService listener = Robolectric.buildService(AbNotificationListenerService.class).create().get();
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        long end = System.currentTimeMillis() + 10_000;
        while (data.getTimeHelper().currentMillis() == Long.MAX_VALUE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            data.release();
            data.init(context, "kid-app");
        }
        long clock = data.getTimeHelper().currentMillis();
        data.release();
        listener.onDestroy();
        cloud.stop();

        assertEquals(System.currentTimeMillis(), clock, 5000);
        assertFalse(shadowOf(context).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void switchingToParentOverNatsSetsParentModeAndTellsTheApp() throws Exception {
        CloudStandIn cloud = Cloud.start();
        cloud.load("{\"kid\": {\"GET /v1/role/parent\": {\"parent\": [{\"id\": \"3\"}]}, \"POST /v1/role/3/switch\": {}}}");
        Utils.setLockSetting(context, true);
        AtomicReference<Boolean> done = new AtomicReference<>();

        SwitchToParentHelper.switchToParent(context, AbCrypto.sha1("2468"), done::set);

        assertEquals(true, Cloud.await(done));
        cloud.stop();
        assertTrue(BizCache.isParentMode(context));
        assertFalse(Utils.settingLocked(context));
        assertEquals("{\"switch_parent_passwd\":\"" + AbCrypto.sha1("2468") + "\"}",
                cloud.received.get("POST /v1/role/3/switch").get("body").getAsString());
        boolean told = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            told |= SwitchToParentHelper.action.equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void aRefusedSwitchIsReportedAsFailed() throws Exception {
        CloudStandIn cloud = Cloud.start();
        cloud.load("{\"kid\": {\"GET /v1/role/parent\": {\"ret_code\": 401, \"ret_msg\": \"unauthorized\", \"data\": \"\"}}}");
        AtomicReference<Boolean> done = new AtomicReference<>();

        SwitchToParentHelper.switchToParent(context, AbCrypto.sha1("0000"), done::set);

        assertEquals(false, Cloud.await(done));
        cloud.stop();
        assertTrue(Utils.getSwitchParentFailed(context));
    }

    @Test
    public void screenTimeIsRecordedUploadedAndItsSessionsCleared() throws Exception {
        serverClock(context);
        CloudStandIn cloud = Cloud.start();
        monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String sessionId = ScreenAccountingSession.getSession(context).sessions.get(0).session_id;
        cloud.load("{\"kid\": {\"POST /v1/role/7/accounting/screen\": [\"" + sessionId + "\"]}}");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long end = System.currentTimeMillis() + 10_000;
        while (ScreenAccountingSession.getSession(context).needUpload() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        cloud.stop();

        assertFalse(ScreenAccountingSession.getSession(context).needUpload());
        assertEquals(sessionId, cloud.received.get("POST /v1/role/7/accounting/screen").get("body").getAsJsonPrimitive().getAsString()
                .replaceAll(".*\"session_id\":\"([^\"]+)\".*", "$1"));
    }

    @Test
    public void theFocusPlayerGrabsAndReleasesAudioFocus() throws Exception {
        // the player is a process-wide singleton: this test's application gets a fresh one
        java.lang.reflect.Field instance = FocusAudioPlayer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.silence),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = context.getSystemService(AudioManager.class);
        FocusAudioPlayer player = FocusAudioPlayer.getInstance(context);

        player.play();
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        player.stop();
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
