package cn.com.garrivik.lib.autoPermission.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import cn.com.garrivik.lib.autoPermission.devicemanager.AbDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachCheckAnswersFromTheSystemsState() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionHelper.isAccessibilityGrand(app));
        assertFalse(PermissionHelper.NotificationListenerGrand(app));
        assertFalse(PermissionHelper.checkAppUsagePermission(app));
        assertFalse(PermissionHelper.checkFloatWindowPermission(app));
        assertFalse(PermissionHelper.checkVpnPermission(app));
        assertFalse(PermissionHelper.checkDeviceAdminPermission(app));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.A:" + app.getPackageName() + "/.keepalive.Accessibility.AbAccessibilityService");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(System.currentTimeMillis() - 60_000).setLastTimeStamp(System.currentTimeMillis()).build());
        ShadowSettings.setCanDrawOverlays(true);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AbDeviceAdminReceiver.class));

        assertTrue(PermissionHelper.isAccessibilityGrand(app));
        assertTrue(PermissionHelper.NotificationListenerGrand(app));
        assertTrue(PermissionHelper.checkAppUsagePermission(app));
        assertTrue(PermissionHelper.checkFloatWindowPermission(app));
        assertTrue(PermissionHelper.checkVpnPermission(app));
        assertTrue(PermissionHelper.checkDeviceAdminPermission(app));
    }
}
