package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.abvpnservice.InstalledPackagesManager;
import cn.com.garrivik.aiananas.kid.R;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;
import cn.com.garrivik.testing.Cloud;
import cn.com.garrivik.update.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AbAppUpgradeApiManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Bridge bridge;
    private AbAppUpgradeApiManager upgrade;

    @Before
    public void build() {
        // FileProvider keeps its roots across tests, each of which has its own cache folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        bridge = new Bridge(app);
        upgrade = bridge.module("AbAppUpgradeApiManager");
    }

    private long upgradeStarted() {
        // The upgrade start time in seconds, stored in default preferences; -1 when it was never
        // written.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("kids_client_start_upgrade_timestamp", -1);
    }

    @Test
    public void aForcedUpdateFromTheGatewayStopsTheAppAndDownloads() throws Exception {
        CloudStandIn cloud = Cloud.start();
        AbConfigurationHelper.getInstance().setBaseUrl(Cloud.httpUrl());
        UUIDManager.getInstance().setKidsUUID(app, "aiananasKidsAppGroup", "kid-uuid");
        cloud.load("{\"kid\": {\"GET /home-api/v1/app/upgrade\": {\"ret_code\": 200, \"ret_msg\": \"ok\", \"data\":"
                + " {\"version_code\": 2200, \"force\": 1, \"md5\": \"m\", \"url\": \"" + Cloud.httpUrl() + "/kid.apk\"}}}}");

        upgrade.checkUpgrade();
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 s, idling the main looper, until the forced upgrade finishes the
        // bridge's activity.
        while (!bridge.activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stopped before the assertions so that a failing assertion does not leave it running; by
        // now it has recorded the request.
        cloud.stop();

        assertTrue(bridge.activity.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(Cloud.httpUrl() + "/kid.apk", download.getStringExtra(UpdateService.EXTRA_URL_KEY));
        // Seconds since the epoch, within 5 of now.
        assertEquals(System.currentTimeMillis() / 1000, upgradeStarted(), 5d);
        assertEquals("{\"app_type\":2,\"version_code\":2102}",
                cloud.received.get("GET /home-api/v1/app/upgrade").get("query").toString());

        upgrade.resetUpgradeTimestamp();
        // Resetting writes 0 rather than removing the key, which would read as -1.
        assertEquals(0, upgradeStarted());
    }

    private File apk(String name) throws Exception {
        Answer folder = new Answer();
        // The folder comes back through the promise as a path string.
        upgrade.getCachepath(folder);
        File apk = new File((String) folder.get(), name);
        // A one-byte file; these tests never read its content.
        Files.write(apk.toPath(), new byte[]{1});
        return apk;
    }

    @Test
    public void anApkInTheDownloadFolderGoesToTheInstaller() throws Exception {
        Answer installed = new Answer();
        upgrade.installApp(apk("kid.apk").getPath(), installed);

        assertEquals(true, installed.get());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI uses the fileprovider authority and the update root rather than a file
        // path.
        assertEquals("content://cn.com.garrivik.aiananas.kid.fileprovider/update/kid.apk", install.getData().toString());

        Answer missing = new Answer();
        upgrade.installApp(new File(app.getCacheDir(), "gone.apk").getPath(), missing);
        // A missing file is rejected with a null code and the file-not-exist string.
        assertEquals("rejected null " + app.getString(R.string.file_not_exist), missing.get());
    }

    private Object installDate() {
        Answer date = new Answer();
        upgrade.getMDMAppInstallDate(date);
        return date.get();
    }

    private void packageAdded(String action, String packageName) {
        // Uses a package: URI like the system's; idling lets registered receivers handle the
        // broadcast.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetTheMdmPackage() {
        // the name is cached for the process: other tests' apps have no MDM package
        ReflectionHelpers.setStaticField(InstalledPackagesManager.class, "mdmAppPackageName", null);
    }

    @Test
    public void theMdmAppsInstallDateIsKeptOnceItsPackageArrives() throws Exception {
        BizCache.setMDMAppPackageName(app, "com.example.mdm");
        // Clears the cached name so that the one just set is read.
        ReflectionHelpers.setStaticField(InstalledPackagesManager.class, "mdmAppPackageName", null);
        Answer installed = new Answer();
        upgrade.installMDMApp(apk("mdm.apk").getPath(), 20240501, installed);
        assertEquals(true, installed.get());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        packageAdded(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // Another package's arrival records nothing, so the date stays 0.
        assertEquals(0, installDate());
        // A replacement counts as an arrival, and the name matches ignoring case, so the pending
        // date is stored.
        packageAdded(Intent.ACTION_PACKAGE_REPLACED, "COM.example.MDM");
        assertEquals(20240501, installDate());

        // A second install request, with a later date.
        upgrade.installMDMApp(apk("mdm.apk").getPath(), 20250101, installed);
        // Three minutes of main-looper time pass before that package arrives again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        packageAdded(Intent.ACTION_PACKAGE_ADDED, "com.example.mdm");
        // The first recorded date is kept.
        assertEquals(20240501, installDate());
    }
}
