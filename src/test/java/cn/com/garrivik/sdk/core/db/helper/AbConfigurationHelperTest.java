/*
 * Starts a JDK HttpServer on a free loopback port and records the User-Agent of each request it
 * gets. The test stores the server's address as the base URL and a user-agent string in
 * AbConfigurationHelper, then makes a synchronous Retrofit call through AbRetrofitHelper's shared
 * instance. The check is that the body arrives and the stored user-agent was sent, so
 * configuration set just before the call must reach the shared client.
 */
package cn.com.garrivik.sdk.core.db.helper;

import static org.junit.Assert.assertEquals;

import cn.com.garrivik.sdk.core.net.retrofit.AbRetrofitHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class AbConfigurationHelperTest {

    interface Service {
        /**
         * A path with a leading slash resolves against the host of the base URL, replacing any
         * path the base URL has.
         */
        @GET("/sdk/v1/check")
        Call<String> check();
    }

    /**
     * Created by the test; stop() assumes it exists and ends it with no delay.
     */
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void keptBaseUrlAndUserAgentReachTheSdksRequests() throws Exception {
        AtomicReference<String> userAgent = new AtomicReference<>();
        // Port 0 makes the system pick a free port, which is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/v1/check", exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, so the client reads exactly
            // that many bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AbConfigurationHelper config = AbConfigurationHelper.getInstance();
        config.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        config.setAppUa("kidsclient/1.1.2102");

        // execute() runs the call on the test thread, so the header is already recorded when it
        // returns.
        String reply = AbRetrofitHelper.sharedInstance().create(Service.class).check().execute().body();

        assertEquals("{\"ok\":true}", reply);
        assertEquals("kidsclient/1.1.2102", userAgent.get());
    }
}
