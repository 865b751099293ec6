/*
 * Drives MonitorService under Robolectric. Each test seeds the kid's state through the stores the
 * app itself writes: Utils settings, DeviceControlDataManager and the VpnManager bridge. It then
 * starts the service and fakes a front app by adding a usage event and advancing the paused main
 * looper, so the service's next pass picks it up. The checks read back which overlay roots sit in
 * the shadow WindowManager, along with toasts, started activities and audio focus. Every test must
 * call start(), because stop() destroys the service without checking for it.
 */
package cn.com.garrivik.aiananas.kid.keepalive.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.model.AppRule;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.aiananas.kid.AbSdk.VpnManager;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.guard.PlayTimeRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.receiver.KeepAliveReceiver;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Phone;

import com.facebook.react.bridge.ReactApplicationContext;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The front-app policing as MonitorService runs it: the kid's stored settings, the app in front
 * (from usage events) and the window that answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    /**
     * Robolectric's application, shared by the settings stores, the system services and the
     * service under test.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(); stop() dereferences it, so a test that never starts the service fails
     * in teardown.
     */
    private ServiceController<MonitorService> service;

    @Before
    public void kid() {
        Phone.launcher(context);
        BizCache.setAppId(context, "kid-app");
        // Role 7 here is the same role the black-list test stores its rule under, so the two
        // numbers must stay equal.
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        // the server clock as a sync leaves it
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        data.updateServerTime(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // Released once written; the black-list test opens its own manager the same way before
        // starting the service.
        data.release();
    }

    @After
    public void stop() {
        service.destroy();
    }

    private void start() {
        // create() runs only onCreate; idling afterwards runs whatever it posted to the main
        // looper, so the first pass exists before a test fakes the front app.
        service = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app comes to the front; the service's next pass sees it. */
    private void front(String packageName) {
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        // The event is stamped 100 ms before now, so it already lies in the past when the service
        // reads events. The one-second idle moves the paused looper far enough for a pass to run.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The window now over other apps that holds the view (each layout alone holds its ids), or null. */
    private View window(int viewId) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        // Returns the root that was added to the window manager, not the inner view, so callers
        // can look up further ids inside the same window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(viewId) != null) {
                return view;
            }
        }
        return null;
    }

    private boolean shows(int viewId) {
        return window(viewId) != null;
    }

    private static String text(View window, int id) {
        // Assumes the id exists in that window and is a TextView; otherwise the cast or getText()
        // fails.
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** The kid's settings as the JS hands them over. */
    private void kidsSetting(String json) {
        new VpnManager(new ReactApplicationContext(context)).setKidsSetting(json, new Answer());
    }

    @Test
    public void aCoursePeriodBringsTheCourseWindowOverOtherApps() {
        // Stored before start() so the first pass already sees a course list; a game outside that
        // list then brings up the course window.
        Utils.setCoursePackages(context, Arrays.asList("com.example.course"));
        start();

        front("com.example.game");

        assertTrue(shows(R.id.list_course_app));
        // The pass also stamps the receiver's main-thread tick; the 5000 ms delta allows for the
        // looper time advanced since the stamp.
        assertEquals(System.currentTimeMillis(), KeepAliveReceiver.mainThreadLastTickTs, 5000d);
    }

    @Test
    public void aMinuteOfUseBringsTheEyeRestUntilItsMinuteIsOverThenTheTempLockAndAnInCallAppClearThem() {
        // One minute of continuous use earns one minute of eye rest. Trace: 1 s passes in front(),
        // 40 s more gives 41 s with no window, and 20 s more gives 61 s with the window up.
        kidsSetting("{\"continue_online_time\": 1, \"protect_eye_time\": 1, \"voice_enable\": 0}");
        start();

        front("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertFalse(shows(R.id.txt_protect_eye_tips));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        View eye = window(R.id.txt_protect_eye_tips);
        assertTrue(Arrays.asList(context.getString(R.string.eye_protect_descriptions_1), context.getString(R.string.eye_protect_descriptions_2),
                context.getString(R.string.eye_protect_descriptions_3)).contains(text(eye, R.id.txt_protect_eye_tips)));
        // The close button stays hidden while the rest minute runs, and shows once another 60 s
        // have passed.
        assertEquals(View.GONE, eye.findViewById(R.id.btn_protect_eye_close).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(context.getString(R.string.waiting_for_unlock), text(eye, R.id.txt_protect_eye_countdown));
        assertEquals(View.VISIBLE, eye.findViewById(R.id.btn_protect_eye_close).getVisibility());

        // The temp lock is written straight into Utils with unlock method 2. Its end is ten
        // minutes ahead in epoch seconds: now/1000 + 600.
        Utils.setLockScreenEnable(context, true);
        Utils.setUnlockScreenMethod(context, 2);
        Utils.setUnlockScreenTs(context, System.currentTimeMillis() / 1000 + 600);
        front("com.example.video");
        assertTrue(shows(R.id.txt_tmp_lock_countdown));
        // Bringing up the temp lock takes the eye-rest window away.
        assertFalse(shows(R.id.txt_protect_eye_tips));

        // With the in-call UI package in front, the temp lock window is cleared.
        front("com.android.incallui");
        assertFalse(shows(R.id.txt_tmp_lock_countdown));
    }

    @Test
    public void aHandedOverLockPlanOutlivesTheReloadAndAnUsedUpDayBringsItsWindow() {
        // Epoch seconds. The plan recurs from one day before to one day after now and spans 0 to
        // 86399 seconds of each day, so the test's time of day always falls inside it.
        long now = System.currentTimeMillis() / 1000;
        String allDay = "\"lockscreen_plan\": [{\"recurring_type\": 2, \"datetime_start\": 0, \"datetime_end\": 86399,"
                + " \"recurring_start_time\": " + (now - 86400) + ", \"recurring_end_time\": " + (now + 86400) + "}]";
        kidsSetting("{" + allDay + ", \"voice_enable\": 0}");
        start();

        front("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The plan handed over through VpnManager is still readable from LockTimeIntervalRecorder
        // after the service's reload.
        assertEquals(1, LockTimeIntervalRecorder.getPlan(context).size());
        // The seconds 0 and 86399 appear as 00:00 and 23:59, because 86399 s is 23:59:59 and only
        // hours and minutes are shown.
        assertEquals(context.getString(R.string.lock_screen_plan_4) + "00:00" + context.getString(R.string.lock_screen_plan_5) + "23:59",
                text(window(R.id.txt_lock_time_interval_desc), R.id.txt_lock_time_interval_desc));

        // A second hand-over keeps the same plan and adds a daily cap of 30. Screen-on is set an
        // hour back, so 3600 s of use is well past that cap.
        kidsSetting("{" + allDay + ", \"max_play_time_day\": 30, \"voice_enable\": 0}");
        PlayTimeRecorder.setScreenOnTs(context, now - 3600);
        front("com.example.video");
        View limit = window(R.id.ly_play_time_over_desc);
        assertEquals(context.getString(R.string.screen_time_limit_1) + context.getString(R.string.screen_time_limit_2),
                ((TextView) ((ViewGroup) limit.findViewById(R.id.ly_play_time_over_desc)).getChildAt(0)).getText().toString());
        // The used-up-day window replaces the plan window instead of stacking over it.
        assertFalse(shows(R.id.txt_lock_time_interval_desc));
    }

    @Test
    public void theLockAudioKeepsPlayingWhileItsWindowIsUp() {
        Phone.silentTrack(context);
        long now = System.currentTimeMillis() / 1000;
        // This time the lock comes through the kid's settings JSON rather than Utils, with its end
        // 600 s after now.
        kidsSetting("{\"lock_screen_enable\": 1, \"unlock_screen_method\": 2, \"unlock_screen_ts\": " + (now + 600) + ", \"voice_enable\": 0}");
        start();

        front("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shows(R.id.txt_tmp_lock_countdown));
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Focus has been requested and never abandoned while the lock window is showing.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aBlackListedAppIsSentToTheLauncher() {
        // Installed so the package manager knows the package the rule names.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        // Action 2 is the rule kind under test; the appstore name is what the toast quotes between
        // its two string parts.
        AppRule rule = GsonUtil.fromJson("{\"action\": 2, \"appstore\": {\"name\": \"游戏\", \"package\": \"com.example.game\", \"is_android\": 1}}", AppRule.class);
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        data.updateBlackList4Role(7, Arrays.asList(rule));
        data.release();
        start();

        front("com.example.game");
        // 700 ms after front() lets the pass show the toast and send the launcher intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(context.getString(R.string.black_list_1) + "游戏" + context.getString(R.string.black_list_2), ShadowToast.getTextOfLatestToast());
        Intent launcher = null;
        Intent started;
        // Drains every started activity and keeps the last one with CATEGORY_HOME, since other
        // activities may have been started before it.
        while ((started = shadowOf(context).getNextStartedActivity()) != null) {
            if (started.hasCategory(Intent.CATEGORY_HOME)) {
                launcher = started;
            }
        }
        assertNotNull(launcher);
    }
}
