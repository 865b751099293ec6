/*
 * Runs the whole app start in one pass and prints each module's answer, so a run is read off the
 * console rather than asserted. The cloud is started and filled first, because AbSdkManager.init
 * is given its HTTP and NATS addresses. The Android host and its network state come next, and
 * every later module call relies on the identity set through AbSdkManager. Each call goes through
 * the static call helper, which waits on its Answer before printing. The upgrade check alone
 * returns nothing to wait on, so the run ends by idling the main looper for three seconds and
 * listing the events the Bridge collected.
 */
package cn.com.garrivik.aiananas.kid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.aiananas.kid.AbSdk.APDiscoveryManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbAppUpgradeApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbCacheApiManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbCryptoManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbHttpApiManagerV2;
import cn.com.garrivik.aiananas.kid.AbSdk.AbPushManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkManager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkOpenApimanager;
import cn.com.garrivik.aiananas.kid.AbSdk.AbSdkOrgApiManager;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;
import cn.com.garrivik.testing.Cloud;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start on this machine (README): nats-server and the cloud's stand-in (with
 * stubs/cloudstandin/data.json) on loopback, then Robolectric as the Android host booting the
 * manifest's application and MainActivity as far as React Native goes on the JVM. Its JS engine is
 * native and does not load here, so the bundle's part is done from Java: the modules as
 * GarrivikPackage builds them, each called on given input, printing what it resolves or rejects
 * and the events emitted. Not part of the test suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * One module call that settles the given Answer. If it throws, the whole run stops.
     */
    private interface Call {
        void call(Answer answer) throws Exception;
    }

    private static void call(String name, Call call) throws Exception {
        Answer answer = new Answer();
        call.call(answer);
        // Cloud.await blocks until the module resolves or rejects. Calls therefore run one after
        // another, and each printed line belongs to the call above it.
        System.out.println(name + " -> " + Cloud.await(answer));
    }

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = Cloud.start();
        // Loaded before any module call, since the cloud's replies come from this data.
        cloud.load(new String(Files.readAllBytes(Paths.get("stubs/cloudstandin/data.json")), StandardCharsets.UTF_8));
        System.out.println("cloud stand-in on " + Cloud.httpUrl() + " and " + Cloud.natsUrl());

        Application application = RuntimeEnvironment.getApplication();
        System.out.println("started " + application.getClass().getName() + " (" + application.getString(R.string.app_name) + ")");
        try {
            // Caught so the run goes on past React Native. A throwable ends only the activity
            // setup, and the module calls below need just the application.
            Robolectric.buildActivity(MainActivity.class).setup();
        } catch (Throwable stop) {
            System.out.println("MainActivity: React Native stops at its JS engine: " + stop);
        }
        // the phone is on a Wi-Fi whose address is this machine's loopback
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(application.getSystemService(WifiManager.class).getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));

        // Bridge builds the modules on this application. js.module returns a module by its
        // registered name, and js.events collects what the modules emit.
        Bridge js = new Bridge(application);
        AbSdkManager sdk = js.module("AbSdkManager");
        // Run first and awaited, so every later call finds the SDK initialised with the cloud's
        // two addresses and the app id and secret.
        call("AbSdkManager.init", a -> sdk.init(Cloud.httpUrl(), Cloud.natsUrl(), "", "", "kid-app", "kid-secret", a));
        // setLocal and setAppUA return nothing to wait on, so they are plain calls. The getters
        // below print what they kept.
        sdk.setLocal("zh_CN");
        sdk.setAppUA("kidsclient/1.1.2102");
        call("getBaseUrl", sdk::getBaseUrl);
        call("getLocal", sdk::getLocal);
        call("getAppUA", sdk::getAppUA);
        // The UUID, role 7 and vkey set here identify the kid for the gateway and org calls
        // further down, and the gateway path itself names role 7.
        call("setUUID", a -> sdk.setUUID("kid-uuid", a));
        call("setRoleId", a -> sdk.setRoleId("7", a));
        call("setVkey", a -> sdk.setVkey("vkey-7", a));
        call("getUUID", sdk::getUUID);
        call("getApplicationInfo", sdk::getApplicationInfo);
        call("getParentUUID", a -> sdk.getParentUUID("mum@example.com", a));
        // Toggled around two reads so the output shows isParentMode following each setting.
        sdk.setParentMode(true);
        call("isParentMode (on)", sdk::isParentMode);
        sdk.setParentMode(false);
        call("isParentMode (off)", sdk::isParentMode);
        call("getInstalledApps", sdk::getInstalledApps);
        call("getDeviceVendor", sdk::getDeviceVendor);

        AbHttpApiManagerV2 gateway = js.module("AbHttpApiManagerV2");
        call("AbHttpApiManagerV2.get", a -> gateway.get("/v1/kid/role/7/parent/phone", null, "{}", "", a));
        call("countries", a -> ((AbSdkOpenApimanager) js.module("AbSdkOpenApimanager")).countries(a));
        AbSdkOrgApiManager org = js.module("AbSdkOrgApiManager");
        call("getOrg", a -> org.getOrg("org-1", a));
        call("joinOrg", a -> org.joinOrg("INVITE-1", a));

        AbCryptoManager crypto = js.module("AbCryptoManager");
        call("md5", a -> crypto.md5("abc", a));
        call("sha1", a -> crypto.sha1("abc", a));
        Answer secret = new Answer();
        // Called outside the call helper so the ciphertext stays in secret and can be fed to the
        // decrypt call, whose printed result can then be compared with the input text.
        crypto.aes256CBCPadEncrypt("孩子的数据", "9098b617171e5464c43a69093fed6963", secret);
        System.out.println("aes256CBCPadEncrypt -> " + secret.get());
        call("aes256CBCPadDecrypt", a -> crypto.aes256CBCPadDecrypt((String) secret.get(), "9098b617171e5464c43a69093fed6963", a));
        call("randomMessageId", crypto::randomMessageId);

        AbCacheApiManager cache = js.module("AbCacheApiManager");
        call("getDeviceSoftware", cache::getDeviceSoftware);
        call("getMaxVerifyParentPasswordTimes", cache::getMaxVerifyParentPasswordTimes);
        call("getAllKids", cache::getAllKids);

        call("registerPush", a -> ((AbPushManager) js.module("AbPushManager")).registerPush("client-1", a));
        call("startDiscovery", a -> ((APDiscoveryManager) js.module("APDiscoveryManager")).startDiscovery(45801, "ap/info", 1, "{}", a));
        ((AbAppUpgradeApiManager) js.module("AbAppUpgradeApiManager")).checkUpgrade();
        // Three seconds of idling in 100 ms steps lets posted main-looper work run. The real
        // sleeps between idles give background replies time to arrive.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Locked on the list itself, since modules may still be adding events from other threads
        // while it is printed.
        synchronized (js.events) {
            for (String event : js.events) {
                System.out.println("event " + event);
            }
        }
        // Stopped last, after every reply and event has been printed.
        cloud.stop();
    }
}
