package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;
import cn.com.garrivik.aiananas.kid.keepalive.guard.SwitchToParentHelper;
import cn.com.garrivik.aiananas.kid.service.WpsProvider;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;
import cn.com.garrivik.testing.Cloud;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AbSdkManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(context);
    private final AbSdkManager sdk = bridge.module("AbSdkManager");

    /**
     * Reads the Answer as soon as the call returns, so it suits only calls that settle before
     * returning.
     */
    private static Object call(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        return answer.get();
    }

    @Test
    public void initVerifiesTheAppWithTheServerAndKeepsTheDeviceSoftware() throws Exception {
        CloudStandIn cloud = Cloud.start();
        cloud.load("{\"apps\": {\"kid-app\": \"kid-secret\"}}");
        try {
            Answer accepted = new Answer();
            sdk.init(Cloud.httpUrl(), Cloud.natsUrl(), "kid", "pw", "kid-app", "kid-secret", accepted);
            assertEquals(true, Cloud.await(accepted));
            // Accepting init stores the HTTP server in BizCache, and the device-software JSON then
            // gives os "android" and api level 35.
            assertEquals(Cloud.httpUrl(), BizCache.getHttpServer(context));
            JSONObject software = new JSONObject((String) call(((AbCacheApiManager) bridge.module("AbCacheApiManager"))::getDeviceSoftware));
            assertEquals("android", software.getString("os"));
            assertEquals(35, software.getInt("api_level"));

            Answer refused = new Answer();
            // The same app id with a wrong secret is refused with 401 and the message "app
            // verification failed".
            sdk.init(Cloud.httpUrl(), Cloud.natsUrl(), "kid", "pw", "kid-app", "wrong", refused);
            assertTrue(((String) Cloud.await(refused)).startsWith("rejected 401 {\"code\":401,\"message\":\"app verification failed\""));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void theKidsIdentityIsKeptAndAParentGetsOneUuidPerAccount() throws Exception {
        // The UUID reads as empty text before one is set.
        assertEquals("", call(sdk::getUUID));
        assertEquals(true, call(a -> sdk.setUUID("kid-uuid", a)));
        assertEquals(true, call(a -> sdk.setRoleId("7", a)));
        assertEquals(true, call(a -> sdk.setVkey("vk", a)));
        assertEquals("kid-uuid", call(sdk::getUUID));
        JSONObject info = new JSONObject((String) call(sdk::getApplicationInfo));
        assertEquals("7", info.getString("roleId"));
        assertEquals("vk", info.getString("vKey"));

        // The parent UUID is stable for one account name and differs between names.
        Object mum = call(a -> sdk.getParentUUID("mum", a));
        assertEquals(mum, call(a -> sdk.getParentUUID("mum", a)));
        assertNotEquals(mum, call(a -> sdk.getParentUUID("dad", a)));
    }

    @Test
    public void noApplicationInfoIsRefused() {
        // With nothing stored, the application info is refused with code 10000.
        bridge.onHostDestroy();
        assertEquals("rejected 10000 {\"code\":10000,\"message\":\"读取用户信息失败\",\"userInfo\":\"\"}", call(sdk::getApplicationInfo));
    }

    @Test
    public void parentModeIsSharedWithTheFamilyAppsAndUnlocksTheSettings() {
        Robolectric.setupContentProvider(WpsProvider.class, WpsProvider.AUTHORITY);
        SharedPreferences shared = context.getSharedPreferences(WpsProvider.PreferenceFile, Context.MODE_PRIVATE);

        // Turning parent mode on writes PARENT_MODE into the WpsProvider file and unlocks the
        // settings; turning it off reverses both.
        sdk.setParentMode(true);
        assertEquals(true, call(sdk::isParentMode));
        assertTrue(shared.getBoolean("PARENT_MODE", false));
        assertEquals(false, Utils.settingLocked(context));

        sdk.setParentMode(false);
        assertEquals(false, call(sdk::isParentMode));
        assertEquals(false, shared.getBoolean("PARENT_MODE", true));
        assertEquals(true, Utils.settingLocked(context));
    }

    @Test
    public void theInstalledAppsAreListedWithTheirHash() throws Exception {
        PackageInfo dict = new PackageInfo();
        dict.packageName = "com.example.dict";
        dict.applicationInfo = new android.content.pm.ApplicationInfo();
        dict.applicationInfo.packageName = dict.packageName;
        shadowOf(context.getPackageManager()).installPackage(dict);

        // Before a UUID and role id are stored, the package list is empty even though an app is
        // installed.
        JSONObject none = new JSONObject((String) call(sdk::getInstalledApps));
        assertEquals(0, none.getJSONArray("packages").length());

        call(a -> sdk.setUUID("kid-uuid", a));
        call(a -> sdk.setRoleId("7", a));
        // The stored upload hash comes back as uploadedHash. packageHash changes once the list is
        // filled, and the newly installed app is the last entry.
        sdk.saveUploadedAppsHash("uploaded");
        JSONObject apps = new JSONObject((String) call(sdk::getInstalledApps));
        JSONArray packages = apps.getJSONArray("packages");
        assertEquals("com.example.dict", packages.getJSONObject(packages.length() - 1).getString("package_name"));
        assertNotEquals(none.getString("packageHash"), apps.getString("packageHash"));
        assertEquals("uploaded", apps.getString("uploadedHash"));
        // Neither the MDM app nor the parent app is installed here, so both checks answer false
        // and the version code is -1.
        assertEquals(false, call(sdk::isMDMManagerInstalled));
        assertEquals(false, call(sdk::isParentAppInstalled));
        assertEquals(-1, call(sdk::getMDMAppVersionCode));
    }

    @Test
    public void theLockScreenSwitchToParentReachesJs() {
        // The broadcast is handled on the main looper, which must be idled before the event shows
        // up with an empty payload.
        context.sendBroadcast(new Intent(SwitchToParentHelper.action));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.events.contains("switch_to_parent_by_lock_screen: "));
        // no other app may send it
        int flags = 0;
        // Keeps the flags of the last receiver whose filter has the action. If none matches, flags
        // stays 0 and the assertion below fails.
        for (ShadowApplication.Wrapper registered : shadowOf(context).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(SwitchToParentHelper.action)) {
                flags = registered.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }
}
