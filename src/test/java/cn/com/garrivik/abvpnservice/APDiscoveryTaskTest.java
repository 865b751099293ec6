package cn.com.garrivik.abvpnservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.testing.Cloud;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class APDiscoveryTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onAWifiAtLoopback() throws Exception {
        // Wi-Fi here; the last test swaps in a mobile network and expects failure.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Both sides derive the reply key from this address, as the md5 of its text.
        shadowOf(app.getSystemService(WifiManager.class).getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
    }

    private String discover(int port, int timeoutSec) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        new APDiscoveryTask(app, new APDiscoveryTaskCallback() {
            @Override
            public void success() {
                result.set("success");
            }

            @Override
            public void failed() {
                result.set("failed");
            }
        }).startDiscovery(port, "ap/info", timeoutSec, "{\"kid\":\"kid-uuid\"}");
        return Cloud.await(result);
    }

    @Test
    public void aResponderOnTheNetworkIsFound() throws Exception {
        // Port 0 binds a free port, which is passed on as the discovery target.
        try (DatagramSocket responder = new DatagramSocket(0)) {
            String key = AbCrypto.md5("127.0.0.1");
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[4096], 4096);
                    responder.receive(request);
                    String asked = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                    // An ap/info request gets a 200 envelope whose data is AES-encrypted under
                    // that key; any other request gets an empty object.
                    String reply = asked.contains("\"api\":\"ap/info\"") ? "{\"ret_code\":200,\"ret_msg\":\"ok\",\"data\":\""
                            + AbCrypto.aes256CBCPadEncrypt("{\"ap\":\"box\"}", key) + "\"}" : "{}";
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    responder.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.start();

            assertEquals("success", discover(responder.getLocalPort(), 5));
        }
    }

    @Test
    public void withoutAResponderTheDiscoveryTimesOut() throws Exception {
        int port;
        // Binds and closes a socket to obtain a port that nothing is listening on.
        try (DatagramSocket nobody = new DatagramSocket(0)) {
            port = nobody.getLocalPort();
        }
        long start = System.currentTimeMillis();
        assertEquals("failed", discover(port, 1));
        // Rounding to whole seconds means a 1 s timeout passes for any elapsed time from 500 to
        // 1499 ms.
        assertEquals(1, (System.currentTimeMillis() - start + 500) / 1000);
    }

    @Test
    public void offWifiNothingIsSent() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Off Wi-Fi the task fails, even with 5 s allowed to wait.
        assertEquals("failed", discover(9, 5));
    }
}
