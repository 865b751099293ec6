package cn.com.garrivik.aiananas.kid.keepalive.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import cn.com.garrivik.abdatabase.manager.DeviceControlDataManager;
import cn.com.garrivik.abdatabase.manager.DeviceControlManager;
import cn.com.garrivik.abdatabase.model.AppRule;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.abvpnservice.VipService;
import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.LockTimeIntervalRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.guard.PlayTimeRecorder;
import cn.com.garrivik.aiananas.kid.keepalive.receiver.KeepAliveReceiver;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.testing.Phone;

import java.time.Duration;
import java.util.ArrayList;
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

    private final Application context = RuntimeEnvironment.getApplication();
    private ServiceController<MonitorService> service;

    @Before
    public void kid() {
        Phone.launcher(context);
        BizCache.setAppId(context, "kid-app");
        UUIDManager.getInstance().setRoleId(context, "aiananasKidsAppGroup", "7");
        // the server clock as a sync leaves it
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        data.updateServerTime(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        data.release();
    }

    @After
    public void stop() {
        service.destroy();
    }

    private void start() {
        service = Robolectric.buildService(MonitorService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app comes to the front; the service's next pass sees it. */
    private void front(String packageName) {
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The ids of the windows now over other apps, by the view each layout alone holds. */
    private boolean shows(int viewId) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(viewId) != null) {
                return true;
            }
        }
        return false;
    }

    private static KidsSetting setting(String json) {
        return GsonUtil.fromJson(json, KidsSetting.class);
    }

    @Test
    public void aCoursePeriodBringsTheCourseWindowOverOtherApps() {
        Utils.setCoursePackages(context, Arrays.asList("com.example.course"));
        start();

        front("com.example.game");

        assertTrue(shows(R.id.list_course_app));
        assertEquals(System.currentTimeMillis(), KeepAliveReceiver.mainThreadLastTikTs, 5000);
    }

    @Test
    public void dueEyeRestShowsTheEyeWindowOrTheTempLockAndAnInCallAppClearsThem() {
        Utils.setLockEyeProtect(context, true);
        start();

        front("com.example.game");
        assertTrue(shows(R.id.txt_protect_eye_tips));

        Utils.setLockScreenEnable(context, true);
        Utils.setUnlockScreenMethod(context, 2);
        Utils.setUnlockScreenTs(context, System.currentTimeMillis() / 1000 + 600);
        front("com.example.video");
        assertTrue(shows(R.id.txt_tmp_lock_countdown));
        assertFalse(shows(R.id.txt_protect_eye_tips));

        front("com.android.incallui");
        assertFalse(shows(R.id.txt_tmp_lock_countdown));
    }

    @Test
    public void aLockedIntervalAndAnUsedUpDayBringTheirWindows() {
        long now = System.currentTimeMillis() / 1000;
        KidsSetting.LockScreenPlan allDay = new KidsSetting.LockScreenPlan();
        allDay.recurring_type = 2;
        allDay.datetime_start = 0;
        allDay.datetime_end = 86399;
        allDay.recurring_start_time = now - 86400;
        allDay.recurring_end_time = now + 86400;
        LockTimeIntervalRecorder.setPlan(context, new ArrayList<>(Arrays.asList(allDay)));
        Utils.setLockEyeProtect(context, true);
        start();
        // the service loads the synced plans (none here) on its first pass: put the plan back
        LockTimeIntervalRecorder.setPlan(context, new ArrayList<>(Arrays.asList(allDay)));

        front("com.example.game");
        assertTrue(shows(R.id.txt_lock_time_interval_desc));

        new DeviceControlManager(context, false).updateData(7, setting("{\"max_play_time_day\": 30, \"voice_enable\": 0}"), new VipService());
        PlayTimeRecorder.setScreenOnTs(context, now - 3600);
        front("com.example.video");
        assertTrue(shows(R.id.ly_play_time_over_desc));
        assertFalse(shows(R.id.txt_lock_time_interval_desc));
    }

    @Test
    public void aBlackListedAppIsSentToTheLauncher() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        AppRule rule = GsonUtil.fromJson("{\"action\": 2, \"appstore\": {\"name\": \"游戏\", \"package\": \"com.example.game\", \"is_android\": 1}}", AppRule.class);
        DeviceControlDataManager data = new DeviceControlDataManager();
        data.init(context, "kid-app");
        data.updateBlackList4Role(7, Arrays.asList(rule));
        data.release();
        start();

        front("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(context.getString(R.string.black_list_1) + "游戏" + context.getString(R.string.black_list_2), ShadowToast.getTextOfLatestToast());
        Intent launcher = null;
        Intent started;
        while ((started = shadowOf(context).getNextStartedActivity()) != null) {
            if (started.hasCategory(Intent.CATEGORY_HOME)) {
                launcher = started;
            }
        }
        assertNotNull(launcher);
    }
}
