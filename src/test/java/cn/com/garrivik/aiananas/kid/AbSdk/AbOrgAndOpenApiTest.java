package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;
import cn.com.garrivik.testing.Cloud;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbOrgAndOpenApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(context);
    private final AbSdkOrgApiManager org = bridge.module("AbSdkOrgApiManager");
    private final AbSdkOpenApimanager open = bridge.module("AbSdkOpenApimanager");
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = Cloud.start();
        cloud.load("{\"http\": {\"GET /identity/v2/organization/org-1\": {\"org_id\": \"org-1\", \"name\": \"Class 3\"},"
                + " \"POST /identity/v2/organization/org-1/login\": {\"token\": \"t1\"},"
                + " \"POST /cloud/v1/user/orgauth\": {\"org_id\": \"org-1\"},"
                + " \"POST /cloud/v1/org\": {\"org_id\": \"org-9\"},"
                + " \"GET /cloud/v1/countries\": [{\"code\": \"CN\", \"dial\": 86}]}}");
        ((AbSdkManager) bridge.module("AbSdkManager")).setBaseUrl(Cloud.httpUrl());
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    /**
     * These calls go over HTTP, so the answer is awaited through Cloud.await rather than read at
     * once.
     */
    private static Object await(Consumer<Answer> call) throws InterruptedException {
        Answer answer = new Answer();
        call.accept(answer);
        return Cloud.await(answer);
    }

    private static void assertJson(String expected, Object actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString((String) actual));
    }

    /**
     * The order here must match the expected list in the first test, which pairs calls and answers
     * by index.
     */
    private List<Consumer<Answer>> networkedCalls() {
        return Arrays.asList(a -> org.getOrg("org-1", a), a -> org.orgLogin("org-1", a), a -> org.joinOrg("code-42", a),
                a -> org.newOrgWithName("Class 4", a), open::countries);
    }

    @Test
    public void theOrgCallsAndCountriesAnswerWhatTheServerSent() throws Exception {
        List<String> expected = Arrays.asList("{\"org_id\":\"org-1\",\"name\":\"Class 3\"}", "{\"token\":\"t1\"}",
                "{\"org_id\":\"org-1\"}", "{\"org_id\":\"org-9\"}", "[{\"code\":\"CN\",\"dial\":86}]");
        for (int i = 0; i < expected.size(); i++) {
            assertJson(expected.get(i), await(networkedCalls().get(i)));
        }
    }

    @Test
    public void aServerErrorRejectsWithTheServersCode() throws Exception {
        assertTrue(((String) await(a -> org.getOrg("org-2", a)))
                .startsWith("rejected 404 {\"code\":404,\"message\":\"not found: GET /identity/v2/organization/org-2\""));
        cloud.http.remove("GET /cloud/v1/countries");
        assertTrue(((String) await(open::countries)).startsWith("rejected 404 {\"code\":404,"));
    }

    @Test
    public void offlineACallIsRefusedWithoutReachingTheServer() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cloud.http.clear();
        bridge.onHostDestroy();
        for (Consumer<Answer> call : networkedCalls()) {
            assertEquals("rejected 10000 {\"code\":10000,\"message\":\"网络连接失败，请检查网络\",\"userInfo\":\"\"}", await(call));
        }
    }
}
