/*
 * Checks the permission modules in five ways. Six checks answer false on a fresh device and true
 * once each permission is granted through the Robolectric shadows. Each request opens its system
 * settings page, and the vendor setting pages open for their makers. The screen-capture guard is
 * asked for in a notification, and a refused storage permission shows a dialog. Requests start
 * activities from bridge.activity, which started reads back one at a time.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cn.com.garrivik.abvpnservice.activities.GuardingPermissonActivity;
import cn.com.garrivik.aiananas.kid.MainActivity;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.lib.autoPermission.devicemanager.AbDeviceAdminReceiver;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class PermissionModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(app);
    private final AutoPermissionManager auto = bridge.module("AutoPermissionManager");
    private final AbDeviceAdminManager admin = bridge.module("AbDeviceAdminManager");

    /**
     * Runs the checks in a fixed order and reads each answer at once, so the tests compare the
     * lists by position: accessibility, notification listener, usage, overlay, VPN, device admin.
     */
    private List<Object> checks() {
        List<Object> answers = new ArrayList<>();
        for (Consumer<Answer> check : Arrays.<Consumer<Answer>>asList(auto::isAccessibilityGrand, auto::NotificationListenerGrand,
                auto::checkAppUsagePermission, auto::checkFloatWindowPermission, auto::checkVpnPermission, admin::checkDeviceAdminPermission)) {
            Answer answer = new Answer();
            check.accept(answer);
            answers.add(answer.get());
        }
        return answers;
    }

    /**
     * Pops the next started activity, so each request must be checked right after it is made.
     */
    private Intent started() {
        return shadowOf(bridge.activity).getNextStartedActivity();
    }

    @Test
    public void eachCheckAnswersThePhonesState() {
        // A non-null prepare result means VPN consent is still needed, so the VPN check answers
        // false; the null set below means consent was given.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals(Arrays.asList(false, false, false, false, false, false), checks());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The app's accessibility service is listed after another entry, with the colon separator
        // the setting uses, so the check must find it inside the list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.A:" + app.getPackageName() + "/.keepalive.Accessibility.AbAccessibilityService");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // A daily usage entry for the app's own package covering the last minute turns the usage
        // check true.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(System.currentTimeMillis() - 60_000).setLastTimeStamp(System.currentTimeMillis()).build());
        ShadowSettings.setCanDrawOverlays(true);
        ShadowVpnService.setPrepareResult(null);
        // The active admin is AbDeviceAdminReceiver, the same component the admin request in the
        // next test passes.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AbDeviceAdminReceiver.class));
        assertEquals(Arrays.asList(true, true, true, true, true, true), checks());
    }

    @Test
    public void eachRequestOpensItsSystemPage() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        auto.requestAccessibilityPermission();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        auto.requestNotificationListenerPermission();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started().getAction());
        auto.requestAppUsagePermission();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        auto.requestFloatWindowPermission();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
        auto.requestVpnPermission();
        // The VPN request starts the prepare intent set at the top of the test.
        assertEquals("android.net.vpn.PREPARE", started().getAction());
        admin.requestDeviceAdminPermission();
        Intent adminPage = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminPage.getAction());
        // The admin page also names the receiver to be enabled.
        assertEquals(new ComponentName(app, AbDeviceAdminReceiver.class),
                adminPage.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void eachVendorsSettingsPageOpensOnItsPhones() {
        OpenSettingsManager settings = bridge.module("OpenSettingsManager");
        // Each page is opened after the matching maker is set. vivo opens the app's details by its
        // package URI, and on Xiaomi the floating-window page belongs to com.miui.securitycenter.
        ShadowBuild.setManufacturer("vivo");
        settings.openVivoSetting();
        assertEquals("package:" + app.getPackageName(), started().getDataString());
        ShadowBuild.setManufacturer("Xiaomi");
        settings.openXiaomiSetting();
        assertEquals("android.settings.SETTINGS", started().getAction());
        settings.openFloatWindowSetting();
        assertEquals("com.miui.securitycenter", started().getComponent().getPackageName());
        ShadowBuild.setManufacturer("HUAWEI");
        settings.openHuaweiSetting();
        assertEquals("com.huawei.systemmanager", started().getComponent().getPackageName());
    }

    @Test
    public void theScreenCaptureGuardIsAskedForInANotification() {
        ((ScreenRecoderManager) bridge.module("ScreenRecoderManager")).openGardingNitofy();

        // The request is a notification with id 100, whose full-screen intent opens
        // GuardingPermissonActivity.
        Notification asking = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        Intent guard = shadowOf(asking.fullScreenIntent).getSavedIntent();
        assertEquals(GuardingPermissonActivity.class.getName(), guard.getComponent().getClassName());
    }

    @Test
    public void theStoragePermissionIsAskedForAndARefusalIsAnswered() {
        // The activity is built but not created, and onHostResume makes it the host that the
        // module asks from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.setTheme(R.style.AppTheme);
        bridge.onHostResume(main);

        ((AbPermissionManager) bridge.module("AbPermissionManager")).requestPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Feeding a denial back with the same request code makes the activity show a dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
