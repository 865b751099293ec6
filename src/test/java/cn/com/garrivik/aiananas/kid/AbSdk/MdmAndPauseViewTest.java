/*
 * Checks that AbSdkManager finds the MDM app by its package name and reports its version code. It
 * also checks that the PauseNetworkView made by GarrivikPackage advances its progress bar until
 * the view is dropped.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.ProgressBar;

import cn.com.garrivik.aiananas.kid.GarrivikPackage;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.aiananas.kid.views.PauseNetworkView;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MdmAndPauseViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(app);

    @Test
    public void theMdmAppIsFoundOnceInstalled() {
        PackageInfo mdm = new PackageInfo();
        mdm.packageName = "cn.com.garrivik.aiananas.kid.mdm";
        // The version code is set as a long, but the answer must be the Integer 42, since
        // assertEquals compares it as an object.
        mdm.setLongVersionCode(42);
        mdm.applicationInfo = new android.content.pm.ApplicationInfo();
        mdm.applicationInfo.packageName = mdm.packageName;
        shadowOf(app.getPackageManager()).installPackage(mdm);
        AbSdkManager sdk = bridge.module("AbSdkManager");

        Answer installed = new Answer();
        sdk.isMDMManagerInstalled(installed);
        Answer version = new Answer();
        sdk.getMDMAppVersionCode(version);
        assertEquals(true, installed.get());
        assertEquals(42, version.get());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePauseViewsTimerStopsWhenTheViewIsDropped() throws Exception {
        ViewManager<PauseNetworkView, ?> manager = null;
        // If no manager is named PauseNetworkView, manager stays null and createView below throws.
        for (ViewManager<?, ?> each : new GarrivikPackage().createViewManagers(bridge)) {
            if (each.getName().equals("PauseNetworkView")) {
                manager = (ViewManager<PauseNetworkView, ?>) each;
            }
        }
        PauseNetworkView view = manager.createView(1, new ThemedReactContext(bridge, bridge.activity), null, null, null);
        ProgressBar bar = view.findViewById(R.id.progress_bar);
        // The bar is read after 100 ms of real time and must have moved by then.
        Thread.sleep(100);
        assertTrue(bar.getProgress() > 0);

        manager.onDropViewInstance(view);
        // The 60 ms pause lets a tick already under way land before the reading; the bar must then
        // hold still for another 100 ms.
        Thread.sleep(60);
        int stopped = bar.getProgress();
        Thread.sleep(100);
        assertEquals(stopped, bar.getProgress());
    }
}
