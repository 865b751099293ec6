package cn.com.garrivik.abvpnservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.testing.Cloud;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ABVpnServiceTest.Tun.class)
public class ABVpnServiceTest {

    /**
     * The tun device and the package check are the system's: establish() hands out a pipe and keeps
     * the VPN's configuration; an app is checked against the shadow package manager.
     */
    @Implements(VpnService.Builder.class)
    public static class Tun {
        /**
         * The VPN configuration's disallowed applications at establish time: apps excluded from
         * the VPN, which therefore keep their network while the rest go through the tun.
         */
        static List<String> letThrough;
        /**
         * Read end of a fresh pipe handed out as the tun; the first test checks that it is closed
         * once the service is destroyed.
         */
        static ParcelFileDescriptor device;
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Reads the builder's private config field by reflection, because it holds the
            // disallowed list the service built up.
            letThrough = ReflectionHelpers.getField(ReflectionHelpers.getField(builder, "mConfig"), "disallowedApplications");
            device = ParcelFileDescriptor.createPipe()[0];
            return device;
        }

        @Implementation
        protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
            // Throws NameNotFoundException for any package the shadow package manager lacks, so a
            // permitted but uninstalled package is rejected.
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private ServiceController<ABVpnService> vpn;

    @Before
    public void kidWithSettings() throws Exception {
        cloud = Cloud.start();
        // A null prepare result means consent is already granted, so prepare() asks for nothing.
        ShadowVpnService.setPrepareResult(null);
        BizCache.setEnv(app, Cloud.natsUrl(), Cloud.httpUrl(), "", "");
        UUIDManager.getInstance().setKidsUUID(app, "aiananasKidsAppGroup", "kid-uuid");
        UUIDManager.getInstance().setRoleId(app, "aiananasKidsAppGroup", "7");
        UUIDManager.getInstance().setVkey(app, "aiananasKidsAppGroup", "vkey-7");
        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = "com.example.dict";
        // Only the dictionary is installed; the settings also permit a package that is not
        // installed.
        shadowOf(app.getPackageManager()).installPackage(dictionary);
        ABVpnService.setKidsSetting(app, "{\"current_network_status\": 1, \"vpn_package\": "
                + "{\"permit\": [\"com.example.dict\", \"com.example.gone\"], \"deny\": []}}");
    }

    @After
    public void stop() throws Exception {
        // Null when the test already destroyed the service itself.
        if (vpn != null) {
            vpn.destroy();
        }
        cloud.stop();
    }

    private ServiceController<ABVpnService> runStarted() {
        // Takes the oldest start request queued on the application, which must target
        // ABVpnService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ABVpnService.class.getName(), start.getComponent().getClassName());
        // Builds the service from that very intent, then runs onCreate and onStartCommand with
        // start id 1.
        return Robolectric.buildService(ABVpnService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aPushPausesTheNetworkForAllButTheAllowedAppsAndAnotherResumesIt() {
        // The parsed push asks for the VPN to open.
        assertTrue(VpnPushData.VpnPushDataFromJson("{\"msg_type\": \"vpn\", \"vpn_enable\": 1}").needOpenVpn());
        vpn = runStarted();

        assertTrue(ABVpnService.isRunning(app));
        // The installed permitted package and the app's own package bypass the VPN; the
        // uninstalled one was dropped by verifyApp.
        assertEquals(Arrays.asList("com.example.dict", app.getPackageName()), Tun.letThrough);
        // Starting the VPN also starts its monitor service.
        assertEquals(VPNMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        VpnPushData close = VpnPushData.VpnPushDataFromJson("{\"msg_type\": \"vpn\", \"vpn_enable\": 0}");
        assertFalse(close.needOpenVpn());
        assertTrue(close.needCloseVpn());
        // The next queued start intent is delivered as command 2, after which the service stops
        // itself.
        vpn.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        vpn.destroy();
        // Already destroyed, so @After skips it.
        vpn = null;
        // Only after destroy does isRunning turn false, and by then the tun descriptor has been
        // closed.
        assertFalse(ABVpnService.isRunning(app));
        assertFalse(Tun.device.getFileDescriptor().valid());
    }

    @Test
    public void theMonitorBringsBackARevokedVpn() {
        ServiceController<VPNMonitorService> monitor = Robolectric.buildService(VPNMonitorService.class).create();
        ABVpnService.start("switch on", app);
        vpn = runStarted();
        // Clears earlier start requests so that the next one seen is the monitor's restart.
        shadowOf(app).clearStartedServices();

        // Simulates the system revoking the VPN.
        vpn.get().onRevoke();
        assertFalse(ABVpnService.isRunning(app));
        // Two seconds of main-looper time let the monitor's delayed restart run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(ABVpnService.class.getName(), restart.getComponent().getClassName());
        // The restart carries the reason "prepared".
        assertEquals("prepared", restart.getStringExtra("reason"));

        // told not to restart, it leaves the VPN off
        VpnMonitorReciver.sendVpnRevoked(app, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());
        monitor.destroy();
    }

    @Test
    public void statusPingAndAccountingReachTheCloud() throws Exception {
        cloud.load("{\"kid\": {\"PATCH /v1/kid/role/7/capability/vpn\": {}, \"GET /v1/kid/role/7/vpn-ping\": {},"
                + " \"POST /v1/role/7/accounting/network\": {\"session_id\": \"s-1\"}}}");
        // Aligns Robolectric's SystemClock with the wall clock before the service starts.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ABVpnService.start("switch on", app);
        vpn = runStarted();

        AtomicReference<String> session = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && session.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            session.set(NetworkAccountingSession.getSession(app).session_id);
        }
        assertEquals("s-1", session.get());
        // While running, the service reports status 1.
        assertEquals("{\"status\":1}", cloud.received.get("PATCH /v1/kid/role/7/capability/vpn").get("body").getAsString());
        Thread.sleep(500);
        assertTrue(cloud.received.containsKey("GET /v1/kid/role/7/vpn-ping"));
    }

    @Test
    public void withoutTheUsersConsentTheVpnStaysOffAndSaysSo() throws Exception {
        // A non-null prepare intent means the user has not yet granted consent.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        ABVpnService.start("switch on", app);
        vpn = runStarted();

        assertFalse(ABVpnService.isRunning(app));
        // The service stops itself instead of waiting for consent.
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        AtomicReference<Object> report = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10_000;
        // The same 10 s polling as above, here until the capability report arrives.
        while (System.currentTimeMillis() < end && report.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            report.set(cloud.received.get("PATCH /v1/kid/role/7/capability/vpn"));
        }
        // Status 0 is reported when the VPN could not start.
        assertEquals("{\"status\":0}", cloud.received.get("PATCH /v1/kid/role/7/capability/vpn").get("body").getAsString());
    }
}
