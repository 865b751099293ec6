/*
 * Keeps a foreground service alive that listens for connectivity changes and for the restart
 * broadcast from VpnMonitorReciver. The static helpers start or stop the service depending on a
 * static flag that onCreate sets and onDestroy clears. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the service does.
 */
package cn.com.garrivik.abvpnservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class VPNMonitorService extends Service {
    /**
     * Process-wide flag checked by startVpnMonitor and stopVpnMonitor to skip redundant start or
     * stop requests; it is set in onCreate rather than when the intent is sent, so two start calls
     * made before onCreate runs both send an intent.
     */
    public  static boolean serviceStarted = false;
    private int NOTIFICATION_ID = 123456;
    private VpnMonitorReciver receiver;

    public VPNMonitorService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceStarted = true;
        Notification notification = createForegroundNotification();
        // The service must enter the foreground here, because on Android O and later a service
        // launched with startForegroundService has to call startForeground soon or the platform
        // stops the app.
        startForeground(NOTIFICATION_ID, notification);

        // The service itself is handed over as the receiver's context, and the receiver later uses
        // it to restart the VPN.
        receiver = new VpnMonitorReciver(VPNMonitorService.this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts reach the receiver too, but it acts only on intents whose
        // RestartVpn extra is true, so plain connectivity changes do nothing.
        filter.addAction(VpnMonitorReciver.action);
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        serviceStarted = false;
        // This is safe to call only because onCreate always registered the receiver.
        unregisterReceiver(receiver);
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "garrivik_vpn_monitor_channel";
        // Notification channels exist only from Android O on; on older versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Garrivik VPN monitor channel";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Garrivik VPN monitor channel");

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.notify);
        builder.setContentTitle("守护中");
        builder.setWhen(System.currentTimeMillis());
        return builder.build();
    }

    public static void startVpnMonitor(Context context) {
        if (!serviceStarted) {
            Intent intent = new Intent(context, VPNMonitorService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static void stopVpnMonitor(Context context) {
        if (serviceStarted) {
            context.stopService(new Intent(context, VPNMonitorService.class));
        }
    }

}
