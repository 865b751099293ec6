/*
 * Exercises HomeActivity's app pages against fake launcher entries and a live MonitorService. The
 * first test registers two launcher activities and marks one as a course app. It hands the
 * activity the service's binder and checks that the first page lists only the allowed app, then
 * that a change to the course list reaches the page after the looper advances. The second test
 * makes the service unbindable, so no connection ever arrives, closes the activity and checks its
 * binding was released anyway.
 */
package cn.com.garrivik.aiananas.kid.keepalive.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.com.garrivik.aiananas.kid.keepalive.R;
import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.notification.MonitorService;
import cn.com.garrivik.testing.Phone;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a LauncherActivityInfo through its non-public constructor by reflection, then
     * registers it for the current user in the shadow LauncherApps.
     */
    private void app(String packageName) throws Exception {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        UserHandle user = Process.myUserHandle();
        // This relies on the constructor that takes a Context and a LauncherActivityInfoInternal
        // being present at the platform level Robolectric runs.
        Constructor<LauncherActivityInfo> info = LauncherActivityInfo.class.getDeclaredConstructor(Context.class, LauncherActivityInfoInternal.class);
        info.setAccessible(true);
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(user,
                info.newInstance(context, new LauncherActivityInfoInternal(activity, null, user)));
    }

    @Test
    public void theHomeScreenShowsTheAllowedAppsAndFollowsSettingChanges() throws Exception {
        Phone.launcher(context);
        app("com.example.course");
        app("com.example.game");
        Utils.setCoursePackages(context, Arrays.asList("com.example.course"));
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create();
        // Binding to MonitorService now returns the binder from the service created above, so
        // HomeActivity talks to that live instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context.getPackageName(), MonitorService.class.getName()), monitor.get().onBind(new Intent()));

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // 500 ms gives the binding callback and the first list load time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager2 pages = home.get().findViewById(R.id.viewpager);
        // The pager's first child is its RecyclerView, and that view's first child is the first
        // page, which holds list_app.
        RecyclerView firstPage = ((RecyclerView) pages.getChildAt(0)).getChildAt(0).findViewById(R.id.list_app);
        // Only the course app is listed; the game is not yet in the course list.
        assertEquals(1, firstPage.getAdapter().getItemCount());

        Utils.setCoursePackages(context, Arrays.asList("com.example.course", "com.example.game"));
        // Two seconds let the activity see the change. The page is looked up again afterwards,
        // since the earlier reference may no longer be the bound one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        firstPage = ((RecyclerView) pages.getChildAt(0)).getChildAt(0).findViewById(R.id.list_app);
        assertEquals(2, firstPage.getAdapter().getItemCount());
        home.destroy();
        monitor.destroy();
    }

    @Test
    public void aHomeScreenClosedBeforeTheGuardAnswersReleasesItsBinding() throws Exception {
        // bindService to this component never connects, so the activity is still waiting for the
        // service when it is closed.
        shadowOf(context).declareComponentUnbindable(new ComponentName(context.getPackageName(), MonitorService.class.getName()));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 5000;
        // Polls with real sleeps, not looper idling, for up to five seconds until the bind request
        // is recorded.
        while (shadowOf(context).getBoundServiceConnections().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        home.destroy();

        // Exactly one connection was unbound, so the pending binding is released on destroy.
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
    }
}
