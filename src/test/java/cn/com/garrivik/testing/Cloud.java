/*
 * Starts one nats-server process lazily and reuses its URL for the whole JVM. Each start() then
 * brings up a fresh CloudStandIn on that server and records the HTTP port it bound, which
 * httpUrl() reports. await() lets a test wait for results delivered through the main looper, which
 * Robolectric runs only when it is idled.
 */
package cn.com.garrivik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cloudstandin.CloudStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: Debian's nats-server on a free loopback port (one per test JVM) and the cloud's
 * stand-in on it; and a wait for answers that reach the main thread.
 */
public final class Cloud {

    private static String natsUrl;
    private static int httpPort;

    public static synchronized String natsUrl() throws Exception {
        if (natsUrl == null) {
            int port;
            // Binding port 0 and then closing the socket lets the OS pick a free port for the
            // server to take.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder("nats-server", "-a", "127.0.0.1", "-p", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Waits up to 10 s, retrying a connect every 50 ms. Once time runs out, the last
            // connection failure is rethrown.
            long end = System.currentTimeMillis() + 10_000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            // Cached only after the server accepts connections. A failed start therefore leaves
            // the field null, and the next call starts another server.
            natsUrl = "nats://127.0.0.1:" + port;
        }
        return natsUrl;
    }

    /** A started stand-in; its HTTP side is at httpUrl(). */
    public static CloudStandIn start() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        // Static, so httpUrl() follows the most recently started CloudStandIn.
        httpPort = cloud.start(0, natsUrl());
        return cloud;
    }

    public static String httpUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** Runs the main looper until the reference is set (10 s at most). */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            // Each idle runs what background threads have posted to the main thread, and the sleep
            // gives those threads time to work. Null comes back on timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }
}
