package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.com.garrivik.broadcastdiscovery.RequestData;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APDiscoveryManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Bridge bridge;
    private APDiscoveryManager discovery;

    @Before
    public void onAWifiAtLoopback() throws Exception {
        shadowOf(app.getSystemService(WifiManager.class).getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
        bridge = new Bridge(app);
        // Fetches the module the bridge registered under that name.
        discovery = bridge.module("APDiscoveryManager");
    }

    /** Starts a discovery and runs the main looper until an event starting with last arrives. */
    private List<String> discover(int port, int timeoutSec, String last) throws InterruptedException {
        Answer started = new Answer();
        discovery.startDiscovery(port, "ap/info", timeoutSec, "{\"kid\":\"kid-uuid\"}", started);
        // startDiscovery resolves its promise with true once the discovery has started.
        assertEquals(true, started.get());
        long end = System.currentTimeMillis() + 10_000;
        // Relies on at least the start event existing by now, and polls for up to 10 s.
        while (!bridge.events.get(bridge.events.size() - 1).startsWith(last) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Waits and idles once more so that events posted after the awaited one are included.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A copy, so later events do not change the returned list.
        return new ArrayList<>(bridge.events);
    }

    @Test
    public void aResponderIsFoundItsDataDecryptedAndABadReplyReported() throws Exception {
        String key = AbCrypto.md5("127.0.0.1");
        List<String> asked = new ArrayList<>();
        try (DatagramSocket responder = new DatagramSocket(0)) {
            new Thread(() -> {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[4096], 4096);
                    responder.receive(request);
                    asked.add(new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8));
                    // Sends four replies to the one request, in order: empty, not JSON, an error
                    // code, and a valid encrypted answer; each one yields exactly one event.
                    for (String reply : new String[]{"", "not json", "{\"ret_code\":500,\"ret_msg\":\"busy\",\"data\":\"x\"}",
                            "{\"ret_code\":200,\"ret_msg\":\"ok\",\"data\":\"" + AbCrypto.aes256CBCPadEncrypt("{\"ap\":\"box\"}", key) + "\"}"}) {
                        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                        responder.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();

            List<String> events = discover(responder.getLocalPort(), 5, "DiscoveryDidRcvData");
            // The empty reply and the 500 envelope both give this data error with code 10000.
            String dataError = "DiscoveryError: {\"code\":10000,\"message\":\"Data error\",\"userInfo\":\"\"}";
            // The not-JSON reply's event sits at index 2, and only its prefix is checked below.
            assertEquals(Arrays.asList("DiscoveryStart: ", dataError, events.get(2), dataError,
                            "DiscoveryDidRcvData: {\"ret_code\":200,\"ret_msg\":\"ok\",\"data\":\"{\\\"ap\\\":\\\"box\\\"}\"}"), events);
            assertTrue(events.get(2).startsWith("DiscoveryError: {\"code\":"));
        }
        RequestData request = GsonUtil.fromJson(asked.get(0), RequestData.class);
        // The request names the api in clear and carries the payload encrypted under the same key.
        assertEquals("ap/info {\"kid\":\"kid-uuid\"}", request.api + " " + AbCrypto.aes256CBCPadDecrypt(request.data, key));
    }

    @Test
    public void withoutAResponderTheDiscoveryEndsAtItsTimeout() throws Exception {
        int port;
        try (DatagramSocket nobody = new DatagramSocket(0)) {
            port = nobody.getLocalPort();
        }
        long start = System.currentTimeMillis();
        // With no responder, the run consists of just a start event and a done event.
        assertEquals(Arrays.asList("DiscoveryStart: ", "DiscoveryHasDone: "), discover(port, 1, "DiscoveryHasDone"));
        // Any elapsed time from 700 to 1699 ms rounds to the 1 s timeout.
        assertEquals(1, (System.currentTimeMillis() - start + 300) / 1000);

        Answer stopped = new Answer();
        // Stopping after the discovery has already ended still resolves true.
        discovery.stopDiscovery(stopped);
        assertEquals(true, stopped.get());
    }
}
