/*
 * Restarts the VPN through ABVpnService two seconds after receiving a broadcast whose RestartVpn
 * extra is true. sendVpnRevoked builds and sends that broadcast under the class's own action
 * string.
 */
package cn.com.garrivik.abvpnservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VpnMonitorReciver extends BroadcastReceiver {

    public static String action = "cn.com.garrivik.abvpnservice.VpnMonitorReciver";
    private Context context;

    public VpnMonitorReciver(Context context) {
        // The restart uses this stored context, not the one passed to onReceive.
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("RestartVpn", false)) {
            // A Handler created without a Looper binds to the current thread's looper, which is
            // the main thread for a receiver registered without a handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ABVpnService.start("prepared", VpnMonitorReciver.this.context);
                }
            }, 2000);
        }
    }

    public static void sendVpnRevoked(Context context, Boolean restart) {
        Intent intent = new Intent();
        intent.setAction(VpnMonitorReciver.action);
        // A false value is still broadcast, but onReceive ignores it.
        intent.putExtra("RestartVpn", restart);
        context.sendBroadcast(intent);
    }
}
