/*
 * Checks two view pieces outside any activity. PauseNetworkView's progress bar advances on its own
 * over real time, freezes after stopProgress, and runs again after startProgress, even when that
 * is called twice. GuidWindow.show adds a single window to the WindowManager, hide() makes it
 * GONE, and a repeated show() reuses it instead of adding another.
 */
package cn.com.garrivik.aiananas.kid.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.views.guid.GuidWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void thePauseViewsProgressRunsUntilStopped() throws Exception {
        PauseNetworkView pause = new PauseNetworkView(context);
        ProgressBar bar = pause.findViewById(R.id.progress_bar);
        // Progress is read after real sleeps with no looper idling, so it advances without the
        // main looper being driven.
        Thread.sleep(200);
        assertTrue(bar.getProgress() > 0);

        pause.stopProgress();
        // The 60 ms pause lets a tick already under way land before the stopped value is taken;
        // the next 100 ms must leave that value unchanged.
        Thread.sleep(60);
        int stopped = bar.getProgress();
        Thread.sleep(100);
        assertEquals(stopped, bar.getProgress());

        // started again, even twice, it runs until the next stop
        pause.startProgress();
        pause.startProgress();
        Thread.sleep(200);
        assertTrue(bar.getProgress() != stopped);
        pause.stopProgress();
        Thread.sleep(60);
        stopped = bar.getProgress();
        Thread.sleep(100);
        assertEquals(stopped, bar.getProgress());
    }

    @Test
    public void theHuaweiGuideShowsOverOtherAppsUntilHidden() {
        GuidWindow.show(context, GuidWindow.GuidType.HuaWei, null);

        WindowManager wm = context.getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, views.size());

        GuidWindow.hide(GuidWindow.GuidType.HuaWei, context);
        // After hide() the window is still added, only GONE, which is why the next show() finds
        // it.
        assertEquals(View.GONE, views.get(0).getVisibility());

        // asked again while the hidden guide is kept under its tag: no second float is made
        GuidWindow.show(context, GuidWindow.GuidType.HuaWei, null);
        assertEquals(1, views.size());
    }
}
