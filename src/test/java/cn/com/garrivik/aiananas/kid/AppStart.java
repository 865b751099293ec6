package cn.com.garrivik.aiananas.kid;

import android.app.Application;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.sdk.manager.ABManager;
import cn.com.garrivik.testing.Cloud;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine (README): nats-server and the cloud's stand-in (with
 * stubs/cloudstandin/data.json) on loopback, then Robolectric as the Android host booting the
 * manifest's application. React Native's JS engine is native and does not load on the JVM, so the
 * bundle's part is done here from Java, printing what each call answers. Not part of the test
 * suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = Cloud.start();
        cloud.load(new String(Files.readAllBytes(Paths.get("stubs/cloudstandin/data.json")), StandardCharsets.UTF_8));
        System.out.println("cloud stand-in on " + Cloud.httpUrl() + " and " + Cloud.natsUrl());

        Application application = RuntimeEnvironment.getApplication();
        System.out.println("started " + application.getClass().getName() + " ("
                + application.getString(R.string.app_name) + "), React Native host: "
                + ((MainApplication) application).getReactNativeHost().getClass().getSuperclass().getName());

        ABManager sdk = ABManager.getInstance();
        call("SDK init", cb -> sdk.init(application, Cloud.httpUrl(), "kid-app", "kid-secret", cb));
        call("countries", cb -> sdk.getOpenApiManager().countries(cb));
        call("getOrg org-1", cb -> sdk.getOrgManager().getOrg("org-1", cb));
        call("joinOrg", cb -> sdk.getOrgManager().joinOrg("INVITE-1", cb));
        cloud.stop();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void call(String name, Consumer<ABCallBack> call) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        call.accept(new ABCallBack() {
            @Override
            public void onSuccess(Object t) {
                answer.set(GsonUtil.toJson(t));
            }

            @Override
            public void onError(int code, String msg, JSONObject data) {
                answer.set("error " + code + " " + msg);
            }
        });
        System.out.println(name + " -> " + Cloud.await(answer));
    }
}
