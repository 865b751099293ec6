/*
 * Runs the guard's services (MonitorService, the accessibility service and the notification
 * listener) on Robolectric, and checks what they do against the cloud and the device shadows.
 * Every test starts as kid role 7 with app id kid-app and a launcher. Any MonitorService built is
 * kept in monitor so it is destroyed after the test. The guard works on the main looper and on
 * background threads, so tests idle the looper and poll with real sleeps until a condition holds
 * or a time limit passes. The cloud's received map then shows which requests were sent. The parent
 * switch, the screen-time upload and the focus audio player are checked the same way.
 */
package cn.com.garrivik.aiananas.kid.keepalive.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.abdatabase.helper.TimeHelper;
import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.Accessibility.AbAccessibilityService;
import cn.com.garrivik.aiananas.kid.keepalive.audio.FocusAudioPlayer;
import cn.com.garrivik.aiananas.kid.keepalive.guard.ScreenAccountingSession;
import cn.com.garrivik.aiananas.kid.keepalive.guard.SwitchToParentHelper;
import cn.com.garrivik.aiananas.kid.keepalive.widget.HomeActivity;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.testing.Cloud;
import cn.com.garrivik.testing.Phone;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GuardServicesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that build the monitor. It stays null otherwise, and stopGuard then skips
     * destroy.
     */
    private ServiceController<MonitorService> monitor;

    @After
    public void stopGuard() {
        if (monitor != null) {
            monitor.destroy();
        }
    }

    @Before
    public void kid() throws Exception {
        // Common ground for every test: a launcher, the app id, the cloud's NATS address, and role
        // 7's identity in the shared group.
        Phone.launcher(context);
        BizCache.setAppId(context, "kid-app");
        // Only the NATS address is set here. Tests that need HTTP point AbConfigurationHelper at
        // the cloud themselves.
        BizCache.setEnv(context, Cloud.natsUrl(), "", "", "");
        UUIDManager.getInstance().setKidsUUID(context, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(context, "aiananasKidsAppGroup", "vkey-7");
    }

    private boolean shows(int viewId) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // A window counts as shown only when it holds the view and its root is visible, so a
            // hidden overlay is not taken for an open lock.
            if (view.findViewById(viewId) != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private static void serverClock(Application context) {
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        // Pairs a server time with elapsed realtime, giving the data manager a valid clock. Here
        // the server time is simply the local time.
        data.updateServerTime(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        data.release();
    }

    @Test
    public void theAccessibilityServiceLocksSettingsWhileTheGuardRuns() {
        Utils.setLockSetting(context, true);
        ActivityManager.RunningAppProcessInfo kidProcess = new ActivityManager.RunningAppProcessInfo();
        kidProcess.processName = context.getPackageName();
        // Lists the app's own process as running, matching the test's premise that the guard is
        // up.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(java.util.Arrays.asList(kidProcess));
        monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        AbAccessibilityService service = Robolectric.buildService(AbAccessibilityService.class).create().get();

        // An event without a package comes first. Only the second one, from the settings package,
        // must bring up the setting-lock window.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(R.id.btn_unlock_setting_back));
    }

    /** The accessibility service's overlay (the touch-lock window), or null. */
    private View accessibilityOverlay() {
        WindowManager wm = context.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The accessibility service's window is told apart from lock windows by its
            // accessibility-overlay type.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theAccessibilityServiceRunsTheGuardMonitorThatLocksTouchOverSettings() throws Exception {
        monitor = Robolectric.buildService(MonitorService.class).create();
        // Bindings to MonitorService receive this monitor's binder, so the accessibility service
        // connects to this instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context.getPackageName(), MonitorService.class.getName()), monitor.get().onBind(new Intent()));
        ServiceController<AbAccessibilityService> accessibility = Robolectric.buildService(AbAccessibilityService.class).create();
        // onServiceConnected is protected, so it is called by reflection, as the system would call
        // it once the service is enabled.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility.get());
        long end = System.currentTimeMillis() + 5000;
        // Room binds its own service too, so this waits for the guard's listener itself.
        RemoteCallbackList<?> listeners = ReflectionHelpers.getField(monitor.get(), "listeners");
        // Polls for up to 5 s, sleeping and then idling each time, until the monitor's listener
        // list holds a callback.
        while (listeners.getRegisteredCallbackCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View overlay = accessibilityOverlay();
        assertTrue(overlay != null);

        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        // A move to the foreground by the settings package, dated 100 ms ago, is picked up by the
        // monitor within the second of idling that follows.
        shadowOf(usage).addEvent("com.android.settings", System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With FLAG_NOT_TOUCHABLE cleared the overlay takes touches over settings, and the guard
        // has also started HomeActivity.
        assertEquals(0, ((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(HomeActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        accessibility.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the accessibility service removes its overlay and leaves an unbound
        // connection to the monitor.
        assertEquals(null, accessibilityOverlay());
        assertFalse(shadowOf(context).getUnboundServiceConnections().isEmpty());
    }

    /** Runs the guard until done (15 s at most). */
    private static boolean runGuardUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass idles one simulated second and sleeps 100 ms of real time, so both scheduled
        // work and network threads move on. The final check after the loop lets a late success
        // still count.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    @Test
    public void aGuardStartedBeforeSignInSyncsTheRulesOnceTheAppIdIsKnown() throws Exception {
        // The guard starts with an empty app id and must hold its rule sync until the id is set.
        BizCache.setAppId(context, "");
        CloudStandIn cloud = Cloud.start();
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());
        monitor = Robolectric.buildService(MonitorService.class).create();
        // Two simulated seconds pass before the id appears, so the sync has to come from a later
        // run rather than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        BizCache.setAppId(context, "kid-app");
        boolean asked = runGuardUntil(() -> cloud.received.containsKey("GET /v1/role/7/event"));
        cloud.stop();

        assertTrue(asked);
    }

    @Test
    public void aGuardStartedOfflineSyncsTheClockAndTheRulesOnceTheCloudAnswers() throws Exception {
        // An empty base URL leaves the cloud unreachable, so the first runs find neither clock nor
        // rules.
        AbConfigurationHelper.getInstance().setBaseUrl("");
        monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Real seconds, letting the guard's first attempts fail before the cloud comes up.
        Thread.sleep(3000);

        CloudStandIn cloud = Cloud.start();
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());
        // The clock is read as soon as it is set: the guard's fake time then runs ahead of real time.
        boolean clockSet = runGuardUntil(() -> DeviceControlManager.currentMillis() != TimeHelper.INVALID_SERVER_TS);
        // now and clock are read together, before the sync loop below idles more simulated
        // seconds, and the 5000 ms tolerance covers the gap between them.
        long now = System.currentTimeMillis();
        long clock = DeviceControlManager.currentMillis();
        boolean synced = runGuardUntil(() -> cloud.received.containsKey("GET /v1/role/7/event"));
        cloud.stop();

        assertTrue(clockSet && synced);
        assertEquals(now, clock, 5000d);
    }

    @Test
    public void theNotificationListenerSetsTheClockFromTheServerAndBindsTheGuard() throws Exception {
        CloudStandIn cloud = Cloud.start();
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());

        AbNotificationListenerService listener = Robolectric.buildService(AbNotificationListenerService.class).create().get();
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        long end = System.currentTimeMillis() + 10_000;
        // Long.MAX_VALUE means there is no server time yet. The manager is released and
        // initialised again on each try, so the check reads the stored state again.
        while (data.getTimeHelper().currentMillis() == Long.MAX_VALUE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            data.release();
            data.init(context, "kid-app");
        }
        long clock = data.getTimeHelper().currentMillis();
        data.release();
        // The listener holds a binding to the guard while alive, and onDestroy must leave none
        // bound.
        assertFalse(shadowOf(context).getBoundServiceConnections().isEmpty());
        listener.onDestroy();
        cloud.stop();

        assertEquals(System.currentTimeMillis(), clock, 5000d);
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void switchingToParentOverNatsSetsParentModeAndTellsTheApp() throws Exception {
        CloudStandIn cloud = Cloud.start();
        // Two replies: the parent list holding id 3, then the switch for that id.
        cloud.load("{\"kid\": {\"GET /v1/role/parent\": {\"parent\": [{\"id\": \"3\"}]}, \"POST /v1/role/3/switch\": {}}}");
        Utils.setLockSetting(context, true);
        AtomicReference<Boolean> done = new AtomicReference<>();

        // switchToParent reports through done, awaited below; true means the parent was found and
        // the switch accepted.
        SwitchToParentHelper.switchToParent(context, AbCrypto.sha1("2468"), done::set);

        assertEquals(true, Cloud.await(done));
        cloud.stop();
        assertTrue(BizCache.isParentMode(context));
        assertFalse(Utils.settingLocked(context));
        // The switch request's body carries the parent password hash as its only JSON field.
        assertEquals("{\"switch_parent_passwd\":\"" + AbCrypto.sha1("2468") + "\"}",
                cloud.received.get("POST /v1/role/3/switch").get("body").getAsString());
        boolean told = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            // Any broadcast with the helper's action counts, wherever it falls among the other
            // broadcasts.
            told |= SwitchToParentHelper.action.equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void aRefusedSwitchIsReportedAsFailed() throws Exception {
        CloudStandIn cloud = Cloud.start();
        // The switch is refused at its first step: the parent lookup returns ret_code 401 and no
        // data.
        cloud.load("{\"kid\": {\"GET /v1/role/parent\": {\"ret_code\": 401, \"ret_msg\": \"unauthorized\", \"data\": \"\"}}}");
        Utils.setLockSetting(context, true);
        AtomicReference<Boolean> done = new AtomicReference<>();

        SwitchToParentHelper.switchToParent(context, AbCrypto.sha1("0000"), done::set);

        assertEquals(false, Cloud.await(done));
        cloud.stop();
        // The failure is recorded, parent mode stays off, and the settings lock set above stays
        // on.
        assertTrue(Utils.getSwitchParentFailed(context));
        assertFalse(BizCache.isParentMode(context));
        assertTrue(Utils.settingLocked(context));
    }

    @Test
    public void screenTimeIsRecordedUploadedAndItsSessionsCleared() throws Exception {
        // Sets a server clock first, so the monitor starts with a valid time for its session
        // records.
        serverClock(context);
        CloudStandIn cloud = Cloud.start();
        monitor = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the screen is off and a second has been idled, a session is recorded, and its id is
        // read to build the cloud's reply.
        String sessionId = ScreenAccountingSession.getSession(context).sessions.get(0).session_id;
        // The upload reply lists the session ids the cloud accepted, and naming this one lets the
        // guard clear it.
        cloud.load("{\"kid\": {\"POST /v1/role/7/accounting/screen\": [\"" + sessionId + "\"]}}");

        // Sixty simulated seconds let the upload's timer fire. The loop then waits up to 10 s of
        // real time for needUpload to turn false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long end = System.currentTimeMillis() + 10_000;
        while (ScreenAccountingSession.getSession(context).needUpload() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        cloud.stop();

        assertFalse(ScreenAccountingSession.getSession(context).needUpload());
        // Pulls session_id out of the uploaded body with a regular expression, since the body
        // arrives as one JSON string.
        assertEquals(sessionId, cloud.received.get("POST /v1/role/7/accounting/screen").get("body").getAsJsonPrimitive().getAsString()
                .replaceAll(".*\"session_id\":\"([^\"]+)\".*", "$1"));
    }

    @Test
    public void theFocusPlayerGrabsAndReleasesAudioFocus() throws Exception {
        Phone.silentTrack(context);
        AudioManager audio = context.getSystemService(AudioManager.class);
        FocusAudioPlayer player = FocusAudioPlayer.getInstance(context);

        player.play();
        // The focus request asks for the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        MediaPlayer first = ReflectionHelpers.getField(player, "mPlayer");
        player.stop();
        // stop abandons focus with the same listener it requested with, and leaves the first
        // player in the END state.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // played again, it asks with its listener, and release() leaves no receiver behind
        player.play();
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().listener);
        player.stop();
        player.release();
        // After release, no receiver is left for the music service command intent.
        assertTrue(shadowOf(context).getReceiversForIntent(new Intent("com.sec.android.app.music.musicservicecommand")).isEmpty());

        // refused the focus (during a call), it plays nothing
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        player.play();
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(player, "mPlayer")).isPlaying());
    }
}
