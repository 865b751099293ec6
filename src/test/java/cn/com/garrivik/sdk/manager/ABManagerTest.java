/*
 * Runs ABManager against the Cloud helper's local HTTP server. Before each test the server is
 * loaded with one app id and secret pair and one kid route. into() turns a callback into a value
 * held in an AtomicReference that Cloud.await waits on. One test posts a NATS-style envelope over
 * HTTP and reads the server's reply. The other calls init against an unreachable address and
 * expects the init callback to report NETWORK_ERROR.
 */
package cn.com.garrivik.sdk.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cloudstandin.CloudStandIn;

import cn.com.garrivik.sdk.core.net.ABResult;
import cn.com.garrivik.sdk.core.net.retrofit.AbHttpSubscriber;
import cn.com.garrivik.sdk.inter.ABCallBack;
import cn.com.garrivik.testing.Cloud;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ABManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;

    /** What a callback got: the result, or "error code message". */
    private static <T> ABCallBack<T> into(AtomicReference<Object> answer) {
        return new ABCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                answer.set(t);
            }

            @Override
            public void onError(int code, String msg, JSONObject data) {
                answer.set("error " + code + " " + msg);
            }
        };
    }

    @Before
    public void startCloud() throws Exception {
        cloud = Cloud.start();
        // The app id and secret here match what both tests pass to init.
        cloud.load("{\"apps\": {\"kid-app\": \"kid-secret\"}, \"kid\": {\"POST /home-api/v1/ping\": {\"pong\": 1}}}");
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void theGatewayCarriesTheEnvelopeAndAnswersTheServersReply() throws Exception {
        // Init's own outcome is ignored here by giving it a reference that nobody reads.
        ABManager.getInstance().init(context, Cloud.httpUrl(), "kid-app", "kid-secret", into(new AtomicReference<>()));
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("X-App-Type", "kid");
        AtomicReference<Object> reply = new AtomicReference<>();

        // The envelope's path matches the route loaded before the test, and its MSG_ID is what the
        // server records.
        ABManager.getInstance().getAbHttpApimanager().postUri4Nats("/home-api/v1/ping", headers,
                "{\"MSG_ID\":\"m1\",\"method\":\"POST\",\"path\":\"/home-api/v1/ping\"}", false, into(reply));

        // The callback holds an ABResult whose body is the reply envelope as JSON text.
        JSONObject envelope = new JSONObject(((ABResult<String>) Cloud.await(reply)).body);
        assertEquals(200, envelope.getInt("ret_code"));
        assertEquals("m1", cloud.received.get("POST /home-api/v1/ping").get("MSG_ID").getAsString());
    }

    @Test
    public void aServerThatCannotBeReachedEndsInANetworkError() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Nothing listens on loopback port 1, so the request init makes fails and its callback
        // gets the error.
        ABManager.getInstance().init(context, "http://127.0.0.1:1", "kid-app", "kid-secret", into(answer));

        // Only the prefix is compared, because the message after the code depends on the failure.
        assertEquals(true, ((String) Cloud.await(answer)).startsWith("error " + AbHttpSubscriber.NETWORK_ERROR + " "));
    }
}
