/*
 * start() finds the broadcast address and opens a broadcast socket on the caller's thread, and
 * reports a setup failure there at once. A new thread then sends the request and reads replies
 * until the deadline. The socket field marks the current run: stop() clears and closes it, which
 * ends the loop. A later start() replaces it, so an older run stops reading and post() drops its
 * queued callbacks.
 */
package cn.com.garrivik.broadcastdiscovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import cn.com.garrivik.sdk.core.exception.AbException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * LAN discovery over UDP: the request goes once to the broadcast address of the device's Wi-Fi
 * network (its reported address and netmask; a /24 when the netmask is unknown) on the port, and
 * every reply that comes back before the timeout is handed on. Callbacks run on the main thread;
 * after stop() none follows.
 */
public class Discovery {

    public static final int SOCKET_ERROR = -1;

    private final int port;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * It is volatile because the worker thread and the queued callbacks read it while stop() or
     * start() write it from other threads.
     */
    private volatile DatagramSocket socket;

    public Discovery(int port, Context context) {
        this.port = port;
        this.context = context.getApplicationContext();
    }

    public void start(int timeoutSec, String requestJson, DiscoveryCallback callback) {
        final InetAddress target;
        final DatagramSocket s;
        try {
            target = broadcastAddress();
            s = new DatagramSocket();
            s.setBroadcast(true);
        } catch (IOException e) {
            // This failure is delivered on the caller's thread and is not posted to the main
            // thread.
            callback.discoveryFailed(new AbException(SOCKET_ERROR, String.valueOf(e.getMessage())));
            return;
        }
        socket = s;
        new Thread(() -> {
            long end = System.currentTimeMillis() + timeoutSec * 1000L;
            byte[] request = requestJson.getBytes(StandardCharsets.UTF_8);
            // 64 KiB holds the largest UDP payload, and the buffer can be reused because each
            // reply is copied into a String before the next receive.
            byte[] buffer = new byte[64 * 1024];
            try {
                s.send(new DatagramPacket(request, request.length, target, port));
                long left;
                while (socket == s && (left = end - System.currentTimeMillis()) > 0) {
                    // Each wait is capped to the time left, so the loop ends by the deadline; for
                    // example, 1200 ms left sets a 1200 ms timeout.
                    s.setSoTimeout((int) left);
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    try {
                        s.receive(reply);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    DiscoveryData data = new DiscoveryData(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8),
                            reply.getAddress().getHostAddress());
                    post(s, () -> callback.discoveryRcvData(data));
                }
                post(s, callback::discoveryDone);
            } catch (IOException e) {
                post(s, () -> callback.discoveryFailed(new AbException(SOCKET_ERROR, String.valueOf(e.getMessage()))));
            }
            s.close();
        }).start();
    }

    public void stop() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    // Delivered only while this run has not been stopped.
    private void post(DatagramSocket s, Runnable answer) {
        mainHandler.post(() -> {
            if (socket == s) {
                answer.run();
            }
        });
    }

    private InetAddress broadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // Android keeps IPv4 addresses as little-endian ints: 0x00ffffff is 255.255.255.0.
        int mask = dhcp != null && dhcp.netmask != 0 ? dhcp.netmask : 0x00ffffff;
        int broadcast = (ip & mask) | ~mask;
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i comes from bits 8i to 8i+7, so the little-endian int yields the octets in
            // address order.
            bytes[i] = (byte) (broadcast >> (i * 8));
        }
        return InetAddress.getByAddress(bytes);
    }
}
